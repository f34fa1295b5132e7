package ru.dalnedor.otf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import ru.dalnedor.otf.fragment.AboutWebViewFragment;
import ru.dalnedor.otf.fragment.BasketFragment;
import ru.dalnedor.otf.fragment.CatalogFragment;
import ru.dalnedor.otf.fragment.ProfileFragment;

public class MainActivityTest extends AppTestBase {

    private static Fragment shown(MainActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void tabsPutTheirFragmentsInTheContainer() {
        signIn("p1", "79990001122");
        Intent next = start();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity activity = open(MainActivity.class, next);
        assertTrue(shown(activity) instanceof CatalogFragment);
        activity.bottomNavigationView.setSelectedItemId(R.id.navigation_basket);
        assertTrue(shown(activity) instanceof BasketFragment);
        activity.bottomNavigationView.setSelectedItemId(R.id.navigation_profile);
        assertTrue(shown(activity) instanceof ProfileFragment);
        activity.bottomNavigationView.setSelectedItemId(R.id.navigation_about);
        assertTrue(shown(activity) instanceof AboutWebViewFragment);
        activity.bottomNavigationView.setSelectedItemId(R.id.navigation_catalog);
        assertTrue(shown(activity) instanceof CatalogFragment);
    }
}
