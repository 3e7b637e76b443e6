/*
 * Posts one game-check harvest record as an URL-encoded form to a configured URL and returns the
 * server's JSON reply. send assembles the form body from Gamecheck fields and the zone's remote
 * id, writes it over a POST connection, reads the response text and parses it into a JSONObject.
 * The connection is disconnected after the reply is read, whether or not parsing succeeds.
 */
package com.velderia.huntfishar.data;

import com.velderia.huntfishar.object.Gamecheck;
import com.velderia.huntfishar.object.Zone;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class GamecheckSubmit
{

    private String submissionUrl;

    public GamecheckSubmit(String submissionUrl)
    {
        this.submissionUrl = submissionUrl;
    }

    public JSONObject send(Gamecheck gc, Zone zone) throws IOException, JSONException
    {
        // Both dates are sent as yyyy-MM-dd; getDob and getDate must be non-null, because
        // SimpleDateFormat.format throws on null.
        SimpleDateFormat dbDate = new SimpleDateFormat("yyyy-MM-dd");
        StringBuffer urlParameters = new StringBuffer();
        // These fixed fields select the save action and a JSON reply; remoteOrderId is always sent
        // empty.
        urlParameters.append("do:saveGameCheck=1");
        urlParameters.append("&output=json");
        urlParameters.append("&remoteOrderId=");
        urlParameters.append("&firstName=");
        urlParameters.append(encode(gc.getFirstName()));
        urlParameters.append("&lastName=");
        urlParameters.append(encode(gc.getLastName()));
        urlParameters.append("&email=");
        urlParameters.append(encode(gc.getEmail()));
        urlParameters.append("&phone=");
        urlParameters.append(encode(gc.getPhone()));
        urlParameters.append("&mailingList=");
        // Tests the raw email, so a whitespace-only email " " sends email= as empty but still
        // sends mailingList=Yes.
        urlParameters.append((gc.getEmail() != null && gc.getEmail().length() > 0)?"Yes":"No");
        urlParameters.append("&cidNumber=");
        urlParameters.append(encode(gc.getCidNum()));
        urlParameters.append("&dob=");
        urlParameters.append(encode(dbDate.format(gc.getDob())));
        urlParameters.append("&harvestDate=");
        urlParameters.append(encode(dbDate.format(gc.getDate())));
        urlParameters.append("&harvestType=");
        urlParameters.append(encode(gc.getType()));
        urlParameters.append("&county=");
        urlParameters.append(encode(gc.getCountyName()));
        urlParameters.append("&zoneId=");
        urlParameters.append(encode(zone.getRemoteId()));
        urlParameters.append("&harvestMethod=");
        urlParameters.append(encode(gc.getMethod()));
        urlParameters.append("&deerSex=");
        urlParameters.append(encode(gc.getDeerSex()));
        // Unlike the other fields, deerPoints is left out entirely when null; a value of 8 is sent
        // as "&deerPoints=8".
        if (gc.getDeerPoints() != null) {
            urlParameters.append("&deerPoints=");
            urlParameters.append(encode(""+gc.getDeerPoints().intValue()));
        }
        urlParameters.append("&turkeySex=");
        urlParameters.append(encode(gc.getTurkeySex()));
        urlParameters.append("&turkeyAge=");
        urlParameters.append(encode(gc.getTurkeyAge()));

        URL url = new URL (submissionUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("charset", "utf-8");
        // After URL encoding the body is plain ASCII, so the default-charset byte count equals the
        // character count.
        connection.setRequestProperty("Content-Length", Integer.toString(urlParameters.toString().getBytes().length));
        connection.setUseCaches(false);

        DataOutputStream wr = new DataOutputStream(connection.getOutputStream () );
        // writeBytes emits only the low byte of each char, which is correct for this ASCII-only
        // body.
        wr.writeBytes(urlParameters.toString());
        wr.flush();
        wr.close();

        //Get Response
        JSONObject o;
        // getInputStream throws IOException for an error status, and the reply lines are joined
        // without separators before parsing.
        try (BufferedReader rdr = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
            StringBuffer jsonString = new StringBuffer();
            String line;
            while( (line = rdr.readLine()) != null) {
                jsonString.append(line);
            }

            o = new JSONObject(jsonString.toString());
        } finally {
            connection.disconnect();
        }

        return o;
    }

    private String encode(String s) {
        // Null, empty and whitespace-only values become ""; any other value is encoded untrimmed
        // with the platform default charset, so "Mary Ann" becomes "Mary+Ann".
        return (s == null || s.trim().length() <=0)? "" : URLEncoder.encode(s);
    }
}
