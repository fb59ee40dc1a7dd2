/*
 * Supplies fixed user-interface labels in French, Finnish, Thai or English: sort choices for
 * display field, form ID, last update, distance and type, then action words, and placeholder texts
 * for user name, password and organization. Every property runs the same if/else chain over the
 * language code from getLanguageCode. "fr", "fi" and "th" pick that language's text, and any other
 * code, including null through the nullable String equals extension, falls through to the English
 * else branch. Nothing is loaded from resources; all texts are literals in this object.
 */
package com.welvavex.kmp.compose.ui

/**
 * Being a Kotlin object, LocalizedString computes all its properties in declaration order when it
 * is first accessed, so the language is fixed at that moment for as long as the class stays
 * loaded, and a later Locale.setDefault call changes no label here. Reading any single property
 * triggers evaluation of all of them.
 */
object LocalizedString {
    /**
     * Each chain may call getLanguageCode up to three times and compares with exact,
     * case-sensitive equals. Tracing it: a default locale of fr_CA gives "fr" and takes the first
     * branch; fi_FI fails the first test and matches the second; en_US or de_DE match none and get
     * "Display Field - Ascending". Region and script parts of the locale never affect the choice.
     */
    val displayFieldAscending = if (getLanguageCode().equals("fr")) {
        "Champ d'affichage - Croissant"
    } else if (getLanguageCode().equals("fi")) {
        "Näyttökenttä - nouseva"
    } else if (getLanguageCode().equals("th")) {
        "\u0e0a\u0e48\u0e2d\u0e07\u0e41\u0e2a\u0e14\u0e07\u0e1c\u0e25 - \u0e08\u0e32\u0e01\u0e19\u0e49\u0e2d\u0e22\u0e44\u0e1b\u0e21\u0e32\u0e01"
    } else {
        "Display Field - Ascending"
    }

    /**
     * Each descending label pairs with the ascending one above it, changing only the direction
     * word in the French, Finnish and English texts.
     */
    val displayFieldDescending = if (getLanguageCode().equals("fr")) {
        "Champ d'affichage - Décroissant"
    } else if (getLanguageCode().equals("fi")) {
        "Näyttökenttä - laskeva"
    } else if (getLanguageCode().equals("th")) {
        "\u0e0a\u0e48\u0e2d\u0e07\u0e41\u0e2a\u0e14\u0e07\u0e1c\u0e25 - \u0e08\u0e32\u0e01\u0e21\u0e32\u0e01\u0e44\u0e1b\u0e19\u0e49\u0e2d\u0e22"
    } else {
        "Display Field - Descending"
    }

    /**
     * From here through the type labels, the Finnish texts put an en dash before the direction
     * word, while the French and English texts use a hyphen.
     */
    val formIdAscending = if (getLanguageCode().equals("fr")) {
        "ID de formulaire - Croissant"
    } else if (getLanguageCode().equals("fi")) {
        "Lomakkeen tunnus – nouseva"
    } else if (getLanguageCode().equals("th")) {
        "\u0e23\u0e2b\u0e31\u0e2a\u0e1f\u0e2d\u0e23\u0e4c\u0e21 \u0e08\u0e32\u0e01\u0e19\u0e49\u0e2d\u0e22\u0e44\u0e1b\u0e21\u0e32\u0e01"
    } else {
        "Form ID - Ascending"
    }

    val formIdDescending = if (getLanguageCode().equals("fr")) {
        "ID de formulaire - Décroissant"
    } else if (getLanguageCode().equals("fi")) {
        "Lomakkeen tunnus – laskeva"
    } else if (getLanguageCode().equals("th")) {
        "\u0e23\u0e2b\u0e31\u0e2a\u0e1f\u0e2d\u0e23\u0e4c\u0e21 \u0e08\u0e32\u0e01\u0e21\u0e32\u0e01\u0e44\u0e1b\u0e19\u0e49\u0e2d\u0e22"
    } else {
        "Form ID - Descending"
    }

    /**
     * The French and Finnish texts here name the date of the last update, with that phrase in
     * parentheses.
     */
    val lastUpdatedAscending = if (getLanguageCode().equals("fr")) {
        "Date (dernière mise à jour) - Croissant"
    } else if (getLanguageCode().equals("fi")) {
        "Pvm (edellinen päivitys) – nouseva"
    } else if (getLanguageCode().equals("th")) {
        "\u0e27\u0e31\u0e19\u0e17\u0e35\u0e48\u0e2d\u0e31\u0e1e\u0e40\u0e14\u0e15\u0e25\u0e48\u0e32\u0e2a\u0e38\u0e14 \u0e08\u0e32\u0e01\u0e19\u0e49\u0e2d\u0e22\u0e44\u0e1b\u0e21\u0e32\u0e01"
    } else {
        "Last Updated - Ascending"
    }

    val lastUpdatedDescending = if (getLanguageCode().equals("fr")) {
        "Date (dernière mise à jour) - Décroissant"
    } else if (getLanguageCode().equals("fi")) {
        "Pvm (edellinen päivitys) – laskeva"
    } else if (getLanguageCode().equals("th")) {
        "\u0e27\u0e31\u0e19\u0e17\u0e35\u0e48\u0e2d\u0e31\u0e1e\u0e40\u0e14\u0e15\u0e25\u0e48\u0e32\u0e2a\u0e38\u0e14 \u0e08\u0e32\u0e01\u0e21\u0e32\u0e01\u0e44\u0e1b\u0e19\u0e49\u0e2d\u0e22"
    } else {
        "Last Updated - Descending"
    }

    val distanceAscending = if (getLanguageCode().equals("fr")) {
        "Distance - Croissant"
    } else if (getLanguageCode().equals("fi")) {
        "Etäisyys – nouseva"
    } else if (getLanguageCode().equals("th")) {
        "\u0e23\u0e30\u0e22\u0e30\u0e17\u0e32\u0e07 \u0e08\u0e32\u0e01\u0e19\u0e49\u0e2d\u0e22\u0e44\u0e1b\u0e21\u0e32\u0e01"
    } else {
        "Distance - Ascending"
    }

    val distanceDescending = if (getLanguageCode().equals("fr")) {
        "Distance - Décroissant"
    } else if (getLanguageCode().equals("fi")) {
        "Etäisyys – laskeva"
    } else if (getLanguageCode().equals("th")) {
        "\u0e23\u0e30\u0e22\u0e30\u0e17\u0e32\u0e07 \u0e08\u0e32\u0e01\u0e21\u0e32\u0e01\u0e44\u0e1b\u0e19\u0e49\u0e2d\u0e22"
    } else {
        "Distance - Descending"
    }

    /**
     * The English text says only Type, while the French and Finnish texts name the form type.
     */
    val typeAscending = if (getLanguageCode().equals("fr")) {
        "Type de formulaire - Croissant"
    } else if (getLanguageCode().equals("fi")) {
        "Lomakkeen tyyppi – nouseva"
    } else if (getLanguageCode().equals("th")) {
        "\u0e1b\u0e23\u0e30\u0e40\u0e20\u0e17\u0e1f\u0e2d\u0e23\u0e4c\u0e21 \u0e08\u0e32\u0e01\u0e1e\u0e22\u0e31\u0e0d\u0e0a\u0e19\u0e30\u0e15\u0e49\u0e19"
    } else {
        "Type - Ascending"
    }

    val typeDescending = if (getLanguageCode().equals("fr")) {
        "Type de formulaire - Décroissant"
    } else if (getLanguageCode().equals("fi")) {
        "Lomakkeen tyyppi – laskeva"
    } else if (getLanguageCode().equals("th")) {
        "\u0e1b\u0e23\u0e30\u0e40\u0e20\u0e17\u0e1f\u0e2d\u0e23\u0e4c\u0e21 \u0e08\u0e32\u0e01\u0e1e\u0e22\u0e31\u0e0d\u0e0a\u0e19\u0e30\u0e2a\u0e38\u0e14\u0e17\u0e49\u0e32\u0e22"
    } else {
        "Type - Descending"
    }

    /**
     * Action labels from here on keep the same four-way chain; each yields one fixed String with
     * no placeholders or formatting arguments.
     */
    val viewOnMap = if (getLanguageCode().equals("fr")) {
        "Voir sur la carte"
    } else if (getLanguageCode().equals("fi")) {
        "Näytä kartalla"
    } else if (getLanguageCode().equals("th")) {
        "\u0e14\u0e39\u0e43\u0e19\u0e41\u0e1c\u0e19\u0e17\u0e35\u0e48"
    } else {
        "View on Map"
    }

    val delete = if (getLanguageCode().equals("fr")) {
        "Effacer"
    } else if (getLanguageCode().equals("fi")) {
        "Poistaa"
    } else if (getLanguageCode().equals("th")) {
        "\u0e25\u0e1a"
    } else {
        "Delete"
    }

    val search = if (getLanguageCode().equals("fr")) {
        "Chercher"
    } else if (getLanguageCode().equals("fi")) {
        "Hae"
    } else if (getLanguageCode().equals("th")) {
        "\u0e04\u0e49\u0e19\u0e2b\u0e32"
    } else {
        "Search"
    }

    val scan = if (getLanguageCode().equals("fr")) {
        "Analyse"
    } else if (getLanguageCode().equals("fi")) {
        "Skannata"
    } else if (getLanguageCode().equals("th")) {
        "\u0e2a\u0e41\u0e01\u0e19"
    } else {
        "Scan"
    }

    val add = if (getLanguageCode().equals("fr")) {
        "Ajouter"
    } else if (getLanguageCode().equals("fi")) {
        "Lisää"
    } else if (getLanguageCode().equals("th")) {
        "\u0e40\u0e1e\u0e34\u0e48\u0e21"
    } else {
        "Add"
    }

    val userNamePlaceHolder = if (getLanguageCode().equals("fr")) {
        ""
    } else if (getLanguageCode().equals("fi")) {
        ""
    } else if (getLanguageCode().equals("th")) {
        ""
    } else {
        "username"
    }

    val passwordPlaceHolder = if (getLanguageCode().equals("fr")) {
        ""
    } else if (getLanguageCode().equals("fi")) {
        ""
    } else if (getLanguageCode().equals("th")) {
        ""
    } else {
        "password"
    }

    /**
     * Unlike the other English texts, this one is phrased as a question.
     */
    val changeOrgText = if (getLanguageCode().equals("fr")) {
        ""
    } else if (getLanguageCode().equals("fi")) {
        ""
    } else if (getLanguageCode().equals("th")) {
        ""
    } else {
        "Change Organization?"
    }

    val organizationPlaceHolder = if (getLanguageCode().equals("fr")) {
        ""
    } else if (getLanguageCode().equals("fi")) {
        ""
    } else if (getLanguageCode().equals("th")) {
        ""
    } else {
        "organization"
    }
}
