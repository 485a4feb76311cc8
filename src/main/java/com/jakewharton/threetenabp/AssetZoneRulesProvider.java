/*
 * Supplies ThreeTenBP with time-zone rules from a named app asset: initializeProviders opens it
 * through the stored Context, parses it into a TzdbZoneRulesProvider, closes the stream, then
 * registers the result globally.
 */
package com.jakewharton.threetenabp;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.threeten.bp.zone.TzdbZoneRulesProvider;
import org.threeten.bp.zone.ZoneRulesInitializer;
import org.threeten.bp.zone.ZoneRulesProvider;

final class AssetZoneRulesProvider extends ZoneRulesInitializer {
  private final Context context;
  private final String assetFileName;

  AssetZoneRulesProvider(Context context, String assetFileName) {
    this.context = context;
    this.assetFileName = assetFileName;
  }

  @Override protected void initializeProviders() {
    InputStream stream = null;
    TzdbZoneRulesProvider rules;
    try {
      stream = context.getAssets().open(assetFileName);
      rules = new TzdbZoneRulesProvider(stream);
    } catch (IOException e) {
      // An IOException, such as from opening an absent asset, is rethrown unchecked, so nothing is
      // registered.
      throw new IllegalStateException(assetFileName + " missing from assets", e);
    } finally {
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException ignored) {
        }
      }
    }
    ZoneRulesProvider.registerProvider(rules);
  }
}
