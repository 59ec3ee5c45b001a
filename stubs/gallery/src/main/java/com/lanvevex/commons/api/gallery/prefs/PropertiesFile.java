// Stand-in for the gallery client's PropertiesFile (the maker's remote-album client, not served): settings read from
// <resource>.properties on the class path, when there is one; once read-only, they can no longer be set.
package com.lanvevex.commons.api.gallery.prefs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class PropertiesFile extends Properties {
    private static final long serialVersionUID = 1L;

    private final String name;
    private boolean readOnly;

    public PropertiesFile(String name, String resource) {
        this.name = name;
        try (InputStream in = PropertiesFile.class.getResourceAsStream("/" + resource + ".properties")) {
            if (in != null)
                load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void setReadOnly() {
        readOnly = true;
    }

    @Override
    public synchronized Object put(Object key, Object value) {
        if (readOnly)
            throw new UnsupportedOperationException(name + " is read-only");
        return super.put(key, value);
    }
}
