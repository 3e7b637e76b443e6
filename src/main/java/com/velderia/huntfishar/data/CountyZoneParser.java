/*
 * Downloads a JSON document from a URL and turns it into County objects, each holding its Zone
 * objects. retrieveData calls readJsonData for the raw text and then walks the "all" array,
 * stamping the document's top-level "version" onto every county. A failed download, a non-200
 * status or malformed JSON all reach the caller as JSONException, so callers handle a single
 * checked exception type.
 */
package com.velderia.huntfishar.data;

import android.util.Log;

import com.velderia.huntfishar.object.County;
import com.velderia.huntfishar.object.Zone;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountyZoneParser {

    private String         url;

    public CountyZoneParser(String feedUrl) {
        this.url = feedUrl;
    }

    /**
     * Builds the county list in the feed's order, with each county's zones in the order of its
     * "zones" array; an empty "all" array yields an empty list.
     */
    public List<County> retrieveData() throws JSONException {
        List<County> counties = new ArrayList<County>();
        String jsonString = readJsonData();
        JSONObject json = new JSONObject(jsonString);
        // "version" must be a JSON integer, because the cast to Integer throws ClassCastException
        // for any other value type.
        Integer version = (Integer)json.get("version");
        JSONArray countyJsonArray = (JSONArray) json.get("all");
        for (int countyCnt=0; countyCnt < countyJsonArray.length(); countyCnt++) {
            JSONObject countyjson = countyJsonArray.getJSONObject(countyCnt);
            County county = new County();
            // The county is added before its fields are filled; it is the same object that the
            // following setters and addZone calls populate.
            counties.add(county);
            county.setRemoteId(countyjson.getString("id"));
            county.setName(countyjson.getString("name"));
            county.setVersion(version.longValue());
            JSONArray zoneJsonArray = countyjson.getJSONArray("zones");
            for (int zoneCnt=0; zoneCnt < zoneJsonArray.length(); zoneCnt++) {
                JSONObject zonejson = zoneJsonArray.getJSONObject(zoneCnt);
                Zone zone = new Zone();
                zone.setRemoteId(zonejson.getString("id"));
                zone.setName(zonejson.getString("name"));
                county.addZone(zone);
            }
        }
        return counties;

    }

    /**
     * Performs a blocking GET and returns the body with line breaks removed, since each line is
     * appended without a separator.
     */
    private String readJsonData() throws JSONException {
        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);

        try
        {
            HttpResponse response = client.execute(get);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200)
            {
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                String line;
                while ((line = reader.readLine()) != null)
                {
                    builder.append(line);
                }
                reader.close();
            }
            else
            {
                Log.e(getClass().toString(), "Failed to download file");
                // A non-200 status is reported as JSONException so that retrieveData keeps a
                // single failure type.
                throw new JSONException("Failed to download file: HTTP " + statusCode);
            }
        }
        catch (ClientProtocolException e)
        {
            Log.e(getClass().toString(), "Failed to download file",e);
            throw new JSONException("Failed to download file", e);
        }
        catch (IOException e)
        {
            Log.e(getClass().toString(), "Failed to download file",e);
            throw new JSONException("Failed to download file", e);
        }
        finally
        {
            // Runs on success and on every exception path, so the client's connections are
            // released before the result or the error leaves this method.
            client.getConnectionManager().shutdown();
        }
        return builder.toString();
    }

}
