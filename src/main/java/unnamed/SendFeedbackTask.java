/*
 * Sends one feedback GET request off the main thread. execute takes a base URL and a message,
 * which are joined into the request URL. Fewer than two parameters send nothing. The client is
 * shut down on every path.
 */
package unnamed;

import android.os.AsyncTask;

import com.qo.logger.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class SendFeedbackTask extends AsyncTask<String, Void, Void> {

    private static Void sendFeedbackRequest(String... params) {
        Void result = null;
        HttpClient hc = new DefaultHttpClient();
        String url = "";
        String message = "";
        String feedbackUrl = "";

        // Example: a base URL ending in "&action=" with message "2" requests that base URL
        // followed by 2.
        if (params.length > 1) {
            feedbackUrl = params[0];
            message = params[1];
            url = feedbackUrl + message;
        } else {
            hc.getConnectionManager().shutdown();
            return result;
        }
        HttpGet get = new HttpGet(url);
        HttpResponse rp = null;

        try {
            rp = hc.execute(get);
            rp.getStatusLine().getStatusCode();
            if (rp.getEntity() != null) {
                // Consuming the response body releases the connection before shutdown.
                rp.getEntity().consumeContent();
            }
        } catch (IOException e) {
            // Network failures are only logged, and the caller gets no signal of them.
            Log.error("Network exception while connecting Ecom server!", e);
        } finally {
            hc.getConnectionManager().shutdown();
        }
        return result;
    }

    @Override
    protected Void doInBackground(String... params) {
        return sendFeedbackRequest(params);
    }
}
