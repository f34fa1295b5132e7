/*
 * Currency sign kept as an HTML string.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Currency {

    /** Знак валюты в HTML, например "&#8381;". */
    @Expose
    @SerializedName("codeHTML")
    private String codeHTML;

    public Currency() {
    }

    public Currency(String codeHTML) {
        this.codeHTML = codeHTML;
    }

    public String getCodeHTML() {
        // Null becomes an empty string, so text built from it never contains the word null.
        return (codeHTML == null) ? "" : codeHTML;
    }
}
