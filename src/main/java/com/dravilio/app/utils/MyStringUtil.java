package com.dravilio.app.utils;

import java.text.Normalizer;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class MyStringUtil {
    /**
     * @category convert string URL form;
     */
    public static String convertToURLForm(String srcString) {
        // " - " is collapsed to one space before spaces become hyphens, so "A - B" gives "A-B",
        // not "A---B".
        return convertStringToUnsign(srcString).replaceAll(" - ", " ").replaceAll(" ", "-");
    }

    /**
     * @category convert string URL form with bspn- prefix word;
     */
    public static String convertToURLFormWithPrefix(String srcString) {
        return "bspn-" + convertStringToUnsign(srcString).replaceAll(" - ", " ").replaceAll(" ", "-");
    }

    /**
     * @category remove diacritics from string;
     */
    public static String convertStringToUnsign(String s) {
        // NFD splits each accented letter into a base letter plus combining marks, which the
        // pattern strips. "Đ" and "đ" have no decomposition, so they are mapped by hand.
        String temp = Normalizer.normalize(s, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern
                .matcher(temp)
                .replaceAll("")
                .replaceAll("Đ", "D")
                .replace("đ", "d");
    }

    /**
     * @category remove diacritics from string and capitalize its first letter;
     */
    public static String convertUnsignAndCapital(String srcString) {
        return StringUtils.capitalize(MyStringUtil.convertStringToUnsign(srcString));
    }

}
