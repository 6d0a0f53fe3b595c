/*
 * Checks GsonUtil's JSON mapping for payment models and VersionUtil's version comparison. Product
 * assets are polymorphic: the numeric type field picks the asset subclass when reading and is
 * written back when serialising, and a type with no mapping falls back to a none asset instead of
 * failing. A request's free-form extendData survives as a JSONObject in both directions.
 */
package com.ralrano.rn.payment.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrano.rn.payment.api.enums.AviaPaymentGateway;
import com.ralrano.rn.payment.api.model.AviaPaymentAmountAsset;
import com.ralrano.rn.payment.api.model.AviaPaymentGiftAsset;
import com.ralrano.rn.payment.api.model.AviaPaymentMainProduct;
import com.ralrano.rn.payment.api.model.AviaPaymentNoneAsset;
import com.ralrano.rn.payment.api.model.AviaPaymentRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GsonUtilTest {

    @Test
    public void productAssetsParseByTypeAndWriteBackWithTheirTypes() throws Exception {
        String json = "{\"productID\":\"p1\",\"amount\":\"9.99\",\"assets\":["
                + "{\"type\":1,\"assetID\":\"a\",\"title\":\"Coins\",\"value\":\"100\"},"
                + "{\"type\":4,\"assetID\":\"g\",\"items\":[{\"title\":\"Gem\",\"value\":\"2\"}]},"
                + "{\"type\":42,\"title\":\"?\"}]}";

        // Type 1 maps to an amount asset, 4 to a gift asset, and 42, which has no mapping, to
        // AviaPaymentNoneAsset.
        AviaPaymentMainProduct product = GsonUtil.Companion.fromJson(json, AviaPaymentMainProduct.class);

        assertEquals("p1", product.getProductID());
        assertTrue(product.getAssets().get(0) instanceof AviaPaymentAmountAsset);
        AviaPaymentGiftAsset gift = (AviaPaymentGiftAsset) product.getAssets().get(1);
        // The gift JSON has no title, so Gift must come from the gift class itself.
        assertEquals("Gift", gift.getTitle());
        assertEquals("Gem", gift.getItems().get(0).getTitle());
        assertTrue(product.getAssets().get(2) instanceof AviaPaymentNoneAsset);

        // The written text is reparsed with org.json, so the checks see the serialised output, not
        // the objects.
        JSONArray written = new JSONObject(product.toJson()).getJSONArray("assets");
        assertEquals(1, written.getJSONObject(0).getInt("type"));
        assertEquals("a", written.getJSONObject(0).getString("assetID"));
        assertEquals("100", written.getJSONObject(0).getString("value"));
        assertEquals(4, written.getJSONObject(1).getInt("type"));
        assertEquals("2", written.getJSONObject(1).getJSONArray("items").getJSONObject(0).getString("value"));
        assertEquals("3000", GsonUtil.Companion.toJson(AviaPaymentGateway.EE));
    }

    @Test
    public void requestKeepsItsExtendDataAsJson() throws Exception {
        AviaPaymentRequest request = GsonUtil.Companion.fromJson(
                "{\"countryCode\":\"US\",\"currencyCode\":\"USD\",\"extendData\":{\"route\":{\"path\":\"/shop\"}}}",
                AviaPaymentRequest.class);

        assertEquals("US", request.getCountryCode());
        // extendData stays a JSONObject, so nested fields are read with org.json calls.
        assertEquals("/shop", request.getExtendData().getJSONObject("route").getString("path"));
        JSONObject written = new JSONObject(GsonUtil.Companion.toJson(request));
        assertEquals("/shop", written.getJSONObject("extendData").getJSONObject("route").getString("path"));
    }

    @Test
    public void versionCompareReadsPartsAsNumbers() {
        // Parts compare as numbers: 10 beats 9, whereas comparing the text would rank 1.9 higher.
        assertTrue(VersionUtil.Companion.compareVersion("1.10", "1.9"));
        // A suffixed part does not make 1.2.0-beta count as newer than 1.2.0.
        assertEquals(false, VersionUtil.Companion.compareVersion("1.2.0-beta", "1.2.0"));
    }
}
