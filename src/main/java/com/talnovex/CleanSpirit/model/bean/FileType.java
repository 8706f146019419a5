/*
 * Holds one of four document kinds; each constant keeps an int that matches its ordinal, 0 through
 * 3.
 */
package com.talnovex.CleanSpirit.model.bean;

public class FileType {


    public Type type;

    public FileType(Type docType) {
        type = docType;
    }

    public enum Type {
        DOC(0),
        PPT(1),
        XLS(2),
        PDF(3);
        private int type;

        Type(int type) {
            this.type = type;
        }
    }


}
