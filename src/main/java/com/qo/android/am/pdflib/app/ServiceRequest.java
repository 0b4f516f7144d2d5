/*
 * Sends one form-encoded POST to a web service on a background thread and turns the XML reply into
 * a table of names and text. A caller such as register fills in the request name and parameters,
 * opens a cancellable progress dialog with a handler bound to the calling thread, then starts the
 * thread. run builds the URL from a string resource and the request name, posts the common and
 * request-specific fields, and parses the reply unless the request was cancelled. It always
 * signals the handler at the end. Because a thread starts only once, each instance serves one
 * request.
 */
package com.qo.android.am.pdflib.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.qo.android.base.ResourceHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServiceRequest extends Thread
{
	public static final String SAPI_REGISTER = "register";
	public static final String SAPI_ACTIVATE = "activate";
	public static final String SAPI_DEACTIVATE = "deactivate";
	public static final String SAPI_CHECK_FOR_UPDATES = "checkForUpdates";

	public static final String SR_ERROR = "Error";
	public static final String SR_SUCCESS = "Success";

	/**
	 * Static, and replaced from a string resource at the start of every run, so run never uses the
	 * value set here.
	 */
	private static String SERVICE_END_POINT = "https://www.pdfservice.example/service/reader/api/";

	ProgressDialog _progress;
	Handler _handler;
	/**
	 * Filled by run from parseContent; it stays null if the request failed or was cancelled before
	 * parsing, and then the handler shows nothing.
	 */
	Hashtable _response;
	String _request;
	Hashtable _nvp = new Hashtable();
	Context _ctx;
	/**
	 * Set on the dialog's thread by CancelListener, and read both by run and by the handler.
	 */
	boolean _cancelled;

	private UrlEncodedFormEntity getPostEntity()
	{
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		// common parameters
		data.add(new BasicNameValuePair("appver", Utils.getAppVersionName(_ctx))); // The version of the app
		data.add(new BasicNameValuePair("devname", android.os.Build.MODEL)); // The device name
		data.add(new BasicNameValuePair("jdever", "3.5.1"));
		data.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage())); // ISO 639-1 2 byte code for language
		if (Locale.getDefault().getCountry() != null)
		{
			data.add(new BasicNameValuePair("locale", Locale.getDefault().getCountry())); // ISO 3166-1 2 byte code for country/region (optional)
		}
		data.add(new BasicNameValuePair("osplat", "an")); // Lower case code indicating the operating system
		data.add(new BasicNameValuePair("osver", android.os.Build.VERSION.RELEASE)); // The operating system version.
		// request specific parameters added
		Enumeration keys = _nvp.keys();
		// Request-specific pairs follow the common ones; Hashtable gives them no fixed order.
		while (keys.hasMoreElements())
		{
			String key = (String) keys.nextElement();
			String val = (String) _nvp.get(key);
			data.add(new BasicNameValuePair(key, val));
		}
		UrlEncodedFormEntity ret = null;
		try
		{
			ret = new UrlEncodedFormEntity(data, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
		}
		return ret;
	}

	private Hashtable parseContent(byte[] response)
	{
		Hashtable ret = new Hashtable();
		try
		{

			ByteArrayInputStream bais = new ByteArrayInputStream(response);

			// Get the XML
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities from the service reply
			try
			{
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (ParserConfigurationException pce)
			{
				// not supported by every parser
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(bais);

			Element docElement = dom.getDocumentElement();

			// clean up any extra content (like whitespace) so we can be sure what elements we have.
			docElement.normalize();

			// Only direct children of the root are read, and one whose sole child is a text node
			// becomes an entry; e.g. <r><msg>Done</msg><x/></r> gives {msg=Done}, while x, having
			// no children, is skipped.
			Node childNode = docElement.getFirstChild();
			while (childNode != null)
			{
				NodeList children = childNode.getChildNodes();
				int count = children.getLength();
				Node child = children.item(0);
				// count is checked first, so child, which is null when there are no children, is
				// never dereferenced.
				if ((count == 1) && (child.getNodeType() == Node.TEXT_NODE))
				{
					ret.put(childNode.getNodeName(), child.getNodeValue());
				}
				childNode = childNode.getNextSibling();
			}
		}
		catch (Exception e)
		{
			// On any failure the entries found so far, possibly none, are returned.
			System.err.println("Exception in parseContent.");
		}
		return ret;
	}

	private void showProgress(Context ctx, int resourceId)
	{
		// The handler is created here on the calling thread, so its message, and the dialog work
		// it triggers, run on that thread rather than in run.
		_handler = new ResponseHandler((this));
		_progress = ProgressDialog.show(ctx, null, ctx.getResources().getString(resourceId), true, true, new CancelListener((this)));
	}

	public void register(Context ctx, String firstname, String lastname, String email)
	{
		_ctx = ctx;
		_request = SAPI_REGISTER;
		_nvp.put("firstname", firstname);
		_nvp.put("lastname", lastname);
		_nvp.put("email", email);
		showProgress(ctx, ResourceHelper.getStringId("cer_progress_registering"));
		start();
	}

	@Override
	public void run()
	{
		// prepare the request; the service's address is a setting
		SERVICE_END_POINT = _ctx.getString(ResourceHelper.getStringId("cer_service_end_point"));
		// The URL is the configured endpoint followed by the request name and a slash, e.g. the
		// endpoint plus "register/".
		String endPoint = SERVICE_END_POINT + _request + "/";
		HttpPost httpPost = new HttpPost(endPoint);
		httpPost.setEntity(getPostEntity());
		DefaultHttpClient httpClient = new DefaultHttpClient();

		// After request initialization, send the request
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		try
		{
			// send the request and get the reply from the service
			is = httpClient.execute(httpPost).getEntity().getContent();
			baos = new ByteArrayOutputStream();

			byte[] response = new byte[256];
			int len;
			// The reply is copied in 256-byte chunks until the end of the stream.
			while ((len = is.read(response)) != -1)
			{
				baos.write(response, 0, len);
			}

			// A cancelled request skips parsing, which leaves _response null.
			if (!_cancelled)
			{
				_response = parseContent(baos.toByteArray());
			}
		}
		catch (IOException e)
		{
			System.err.println("IOException in ServiceRequest.");
		}
		finally
		{
			try
			{
				if (is != null)
				{
					is.close();
				}
				if (baos != null)
				{
					baos.close();
				}
			}
			catch (IOException ioe)
			{
			}

			// now send message to handler
			if (_handler != null)
			{
				// Sent from finally so that the dialog is dismissed even when the request fails.
				_handler.sendEmptyMessage(0);
			}
		}
	}
}
