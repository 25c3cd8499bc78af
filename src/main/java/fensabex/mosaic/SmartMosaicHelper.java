/*
 * Requests privacy-mosaic regions for an edited image from the AI SDK's CV frame and reports them
 * through MosaicCallback. requestMosaic either answers at once from the static rect cache or sends
 * the image source, its URI and a JSON string of the shot attributes to the SDK. The SDK's reply
 * goes to onMosaicResponse, which parses the JSON into a flat list of rect arrays and caches it on
 * success. clearCache must run before a later request can reach the SDK again.
 */
package fensabex.mosaic;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.vivo.aisdk.AISdkManager;
import com.vivo.aisdk.cv.CVFrame;
import com.vivo.aisdk.model.ApiStat;
import com.vivo.smartshot.edit.BaseEditView;
import com.vivo.smartshot.edit.smartmosaic.bean.Mosaic;
import com.vivo.smartshot.edit.smartmosaic.bean.MosaicResults;
import com.vivo.smartshot.edit.smartmosaic.bean.RectRet;
import com.vivo.smartshot.utils.LogUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

public abstract class SmartMosaicHelper
{
  /**
   * Rect list from the last successful parse. It is shared by all callers and set only in
   * onMosaicResponse, so it outlives any single edit view until clearCache runs.
   */
  private static List cachedRects;
  
  public static void clearCache()
  {
    if (cachedRects != null)
    {
      // This empties the same list object that was handed to onSuccess, so a callback still
      // holding that list sees it become empty.
      cachedRects.clear();
      cachedRects = null;
    }
  }
  
  public static void requestMosaic(BaseEditView editView, MosaicCallback mosaicCallback, Uri uri, Map map)
  {
    // Reuse the rects of the last successful request
    if (cachedRects != null)
    {
      // On this path onSuccess runs synchronously and onStart is never called.
      mosaicCallback.onSuccess(cachedRects);
      return;
    }
    mosaicCallback.onStart();
    try
    {
      CVFrame cvFrame = AISdkManager.useCV();
      HashMap params = new HashMap();
      params.put("imageUri", uri.toString());
      // An empty string is sent when map is null; see buildShotAttrs.
      params.put("shotAttrs", buildShotAttrs(map));
      // The reply arrives later through the lambda, which only forwards the SDK's result arguments
      // to onMosaicResponse.
      cvFrame.smartMosaic(editView.getSource(), (code, message, id, apiStat, results) -> onMosaicResponse(mosaicCallback, code, message, id, apiStat, results), null, 5000L, params);
    }
    catch (Exception e)
    {
      // onStart has already run by this point, so a setup failure, such as a null uri, reaches the
      // callback as onStart followed by onError.
      mosaicCallback.onError("requestPrivacyMosaic err" + e.getMessage());
      LogUtils2.error("SmartMosaicHelper", "requestPrivacyMosaic err" + e.getMessage());
    }
  }
  
  /**
   * Copies one attribute into the JSON object only for String, Integer, Boolean, Long and Float
   * values; any other type, including Double or null, is dropped without a log. Example: {w=1080,
   * dark=true, scale=1.5d} yields {"w":1080,"dark":true}.
   */
  private static void addExtra(JsonObject gsonBuilder, String key, Object value)
  {
    if ((value instanceof String)) {
      gsonBuilder.addProperty(key, (String)value);
    } else if ((value instanceof Integer)) {
      gsonBuilder.addProperty(key, ((Integer)value).intValue());
    } else if ((value instanceof Boolean)) {
      gsonBuilder.addProperty(key, ((Boolean)value).booleanValue());
    } else if ((value instanceof Long)) {
      gsonBuilder.addProperty(key, ((Long)value).longValue());
    } else if ((value instanceof Float)) {
      gsonBuilder.addProperty(key, ((Float)value).floatValue());
    }
  }
  
  private static void onMosaicResponse(MosaicCallback callback, int code, String message, int id, ApiStat apiStat, Object[] args)
  {
    // A non-200 code or an empty argument array counts as failure; the JSON payload is read only
    // from args[0].
    if ((args == null) || (args.length == 0) || (code != 200))
    {
      callback.onError("privacy mask failed: " + code + " message: " + message);
      return;
    }
    List rects = parseMosaicRects((String)args[0]);
    if (rects != null)
    {
      // The cache is set only after a non-null parse, so a failed response never blocks later
      // requests.
      cachedRects = rects;
      callback.onSuccess(rects);
    }
    else
    {
      callback.onError("parse data is null");
    }
  }
  
  private static String buildShotAttrs(Map extInfo)
  {
    if (extInfo == null)
    {
      LogUtils2.debug("SmartMosaicHelper", "Warning: ExtendInfo is null!");
      return "";
    }
    JsonObject gsonBuilder = new JsonObject();
    // Each entry goes through addExtra, so values of unsupported types are missing from the
    // resulting JSON.
    extInfo.forEach((BiConsumer<String, Object>) (key, value) -> addExtra(gsonBuilder, key, value));
    return gsonBuilder.toString();
  }
  
  /**
   * Every failure returns null, so the caller handles them all the same way. The numbered logs 0
   * to 5 tell which check failed: empty input, Gson error, null result, null container, no mosaic
   * entries, or no usable rects.
   */
  private static List parseMosaicRects(String jsonResult)
  {
    if (TextUtils.isEmpty(jsonResult))
    {
      LogUtils2.debug("SmartMosaicHelper", "parse smart mosaic json fail 0");
      return null;
    }
    LogUtils2.debug("SmartMosaicHelper", "smart mosaic jsonResult:" + jsonResult);
    Gson gson = new Gson();
    MosaicResults mosaicResult;
    try
    {
      mosaicResult = gson.fromJson(jsonResult, MosaicResults.class);
    }
    catch (Exception e)
    {
      LogUtils2.debug("SmartMosaicHelper", "parse smart mosaic json fail 1" + e.getMessage());
      return null;
    }
    if (mosaicResult == null)
    {
      LogUtils2.debug("SmartMosaicHelper", "parse smart mosaic json fail 2 ");
      return null;
    }
    if (mosaicResult.getMosaicResults() == null)
    {
      LogUtils2.debug("SmartMosaicHelper", "parse smart mosaic json fail 3 ");
      return null;
    }
    if ((mosaicResult.getMosaicResults().getMosaic() == null) || (mosaicResult.getMosaicResults().getMosaic().length == 0))
    {
      LogUtils2.debug("SmartMosaicHelper", "parse smart mosaic json fail 4 ");
      return null;
    }
    List rectsList = new ArrayList();
    // Flattens all mosaics into one list of rect arrays, skipping mosaics with no rects and rects
    // whose array is empty. Example: mosaic A with rects r1 (non-empty) and r2 (empty), plus
    // mosaic B with null rects, yields a list holding only r1's array.
    for (Mosaic mosaic : mosaicResult.getMosaicResults().getMosaic())
    {
      if ((mosaic.getRects() == null) || (mosaic.getRects().length <= 0)) {
        continue;
      }
      for (RectRet rectRets : mosaic.getRects()) {
        if (rectRets.getRect().length > 0) {
          rectsList.add(rectRets.getRect());
        }
      }
    }
    if (rectsList.size() == 0)
    {
      LogUtils2.debug("SmartMosaicHelper", "parse smart mosaic json fail 5 ");
      return null;
    }
    LogUtils2.debug("SmartMosaicHelper", "parse smart mosaic success!");
    return rectsList;
  }
  
  /**
   * onStart fires only when a request actually goes to the SDK. onSuccess receives the same list
   * that is cached, and onError receives a readable message.
   */
  public static abstract interface MosaicCallback
  {
    public abstract void onStart();
    
    public abstract void onSuccess(List rects);
    
    public abstract void onError(String message);
  }
}
