package com.telrobex.graphics;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces loaded from the assets, each made once and kept by its asset path.
 */
class FontCache {

  private final HashMap<String, Typeface> _typefaces = new HashMap<>();
  private AssetManager _assets;

  void setAssetManager(AssetManager assets) {
    _assets = assets;
  }

  Typeface getOrCreate(String path) {
    Typeface typeface = _typefaces.get(path);
    if (typeface == null) {
      typeface = Typeface.createFromAsset(_assets, path);
      _typefaces.put(path, typeface);
    }
    return typeface;
  }
}
