package ru.dalnedor.otf;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the app's screens. onCreate, onResume and onBackPressed stay overridable.
 */
public abstract class LifecycleControlActivity extends AppCompatActivity {
}
