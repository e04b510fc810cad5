package com.landalia.entity;

import java.io.File;

/** A file saved on the phone from a device: for now a capture. */
public class LocalRec {
    public final File file;
    public final Type type;

    public LocalRec(File file, Type type) {
        this.file = file;
        this.type = type;
    }

    public enum Type {
        TypeImage
    }
}
