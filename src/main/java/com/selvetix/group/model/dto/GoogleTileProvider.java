/*
 * Builds Google map tile URLs for the AMap 2D map. For tile x, y at a given zoom it fills TILE_URL
 * and spreads requests over hosts mt0 to mt3 by (x + y) % 4; for example, tile 5, 2 uses mt3.
 * Labels are English when language is 1 and Chinese otherwise.
 */
package com.selvetix.group.model.dto;

import com.amap.api.maps2d.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Google map tiles for places abroad (GPSInfo "aboardLoc"); language 1 asks for English labels, 0 for Chinese.
 */
public class GoogleTileProvider extends UrlTileProvider {

    private static final String TILE_URL = "http://mt%d.google.com/vt/lyrs=m&hl=%s&x=%d&y=%d&z=%d";

    private int language;

    public GoogleTileProvider(int tileWidth, int tileHeight, int language) {
        super(tileWidth, tileHeight);
        this.language = language;
    }

    @Override
    public URL getTileUrl(int x, int y, int zoom) {
        String hl = language == 1 ? "en" : "zh-CN";
        try {
            return new URL(String.format(TILE_URL, (x + y) % 4, hl, x, y, zoom));
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
