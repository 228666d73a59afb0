/*
 * Serializable map from resource paths without a leading slash to file contents, loaded by
 * WARUtil.
 */
package net.galletor.httpserver.util;

import java.io.Serializable;
import java.util.HashMap;

public class WARPackage implements Serializable {
    static final long serialVersionUID = -6399307233594476428L;
    public HashMap<String, byte[]> files = new HashMap<String, byte[]>();
}
