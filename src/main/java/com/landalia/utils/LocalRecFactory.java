/*
 * Builds a LocalRec from a file and its type by calling the LocalRec constructor.
 */
package com.landalia.utils;

import com.landalia.entity.LocalRec;

import java.io.File;

public class LocalRecFactory {

    public static LocalRec create(File file, LocalRec.Type type) {
        return new LocalRec(file, type);
    }
}
