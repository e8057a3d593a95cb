/*
 * Performs a blocking HTTP GET and returns the whole response body as text, or null on failure.
 * fetchUrl opens the connection and hands the buffered body stream to readStream, which reads it
 * line by line and closes it. Exceptions in fetchUrl are logged under the class's tag, prefixed
 * with their type.
 */
package com.fenroza.app;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class UrlFetcher {

    private static final String logTag = "gjb";

    public static String fetchUrl( String urlStr ) {
        try {
            URL url = new URL( urlStr );
            HttpURLConnection urlConnection = ( HttpURLConnection ) url.openConnection();
            urlConnection.setRequestMethod( "GET" );
            // getInputStream throws an IOException for error statuses such as 404, so those also
            // end in the null return.
            InputStream inputStream = new BufferedInputStream( urlConnection.getInputStream() );
            return readStream( inputStream );
        } catch( MalformedURLException e ) {
            Log.e( logTag, "MalformedURLException: " + e.getMessage() );
        } catch( ProtocolException e ) {
            Log.e( logTag, "ProtocolException: " + e.getMessage() );
        } catch( IOException e ) {
            Log.e( logTag, "IOException: " + e.getMessage() );
        } catch( Exception e ) {
            Log.e( logTag, "Exception: " + e.getMessage() );
        }
        return null;
    }

    private static String readStream( InputStream inputStream ) {
        // Uses the platform default charset; each line is appended with '\n', so \r\n endings
        // become \n and a non-empty body always ends with a newline.
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader( inputStream ) );
        StringBuilder response = new StringBuilder();
        String line;
        try {
            while(( line = bufferedReader.readLine() ) != null ) {
                response.append( line );
                response.append( '\n' );
            }
        } catch ( IOException e ) {
            e.printStackTrace();
        } finally {
            try{
                inputStream.close();
            } catch( IOException e ) {
                e.printStackTrace();
            }
        }
        return response.toString() ;
    }
}
