/*
 * Holds a firmware file's location, name, size and date; the constructor and setDefaults reset
 * them to empty values.
 */
package ru.brivoria.merc119util.fr;

import android.net.Uri;

import java.util.Date;

public class FwUpdateParams {
    public Uri uri;
    public String fileName;
    public long fileSize;
    public Date fileDate;

    public FwUpdateParams() {
        setDefaults();
    }

    public void setDefaults() {
        uri = null;
        fileName = "";
        fileSize = 0;
        fileDate = null;
    }
}
