package net.dalnovan.atTeam;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.system.AppContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance of this class represents the IWS as a client to Talk Interface
 * Manager for the purpose of setting and querying user talk groups.
 * Communication to the TIM service is accomplished by exchanging request and
 * response objects in JSON format.
 */
public class TIMcommunicator {

	/**
	 * The URL is static, so every instance sends to whatever the most recently constructed
	 * instance set.
	 */
	static String webPage = null;
	private static Log logger = LogFactory.getLog(TIMcommunicator.class);
	private static final int RETRIES = 3;

	/**
	 * Constructor builds the TIM communicator to send commands to TIM
	 * 
	 * @param URL
	 *            the full http address for the TIM services
	 */
	public TIMcommunicator(String URL) {
		webPage = String.format(URL);
		logger.info("URL for TIM is:" + webPage);
	}

	public boolean createAdhocTalkGroup(String talkGroupName) {
		JSONObject json = new JSONObject();
		JSONObject jsoninternal = new JSONObject();
		try {
			jsoninternal.put("CT", AppContext.instance().getLocalIws().getId());
			jsoninternal.put("TP", "ADHOC");
			// Talk group names are URL-encoded before going into the JSON. For example, "Fire
			// Team" is sent as "Fire+Team". Responses are decoded by stringFromUrlEncoding.
			jsoninternal.put("TG", URLEncoder.encode(talkGroupName, "UTF-8"));
			json.put("ARG", jsoninternal);
			json.put("COMMAND", "CRT_TG");
			// A null response means the URL was malformed, the reply was not valid JSON, or every
			// retry timed out.
			JSONObject resp = sendRequestToTIM(json, RETRIES);
			if (resp == null)
				return false;
			// A reply without RES_CODE throws JSONException here, and false is returned.
			int responseCode = (Integer) resp.get("RES_CODE");
			if (responseCode >= 1000) {
				return true;
			} else {
				return false;
			}
		} catch (JSONException e) {
			logger.error("", e);
		} catch (UnsupportedEncodingException e) {
			logger.error("", e);
		}
		return false;
	}

	public List<String> deleteTalkGroup(String TalkGroupName) {
		JSONObject json = new JSONObject();
		JSONObject jsoninternal = new JSONObject();
		try {
			jsoninternal.put("TG",
					URLEncoder.encode(TalkGroupName, "UTF-8"));
			json.put("ARG", jsoninternal);
			json.put("COMMAND", "DEL_TG");
		} catch (JSONException e) {
			logger.error("", e);
		} catch (UnsupportedEncodingException e) {
			logger.error("", e);
		}

		// The returned list is empty when the request fails or RES_PARAM is absent.
		return ParseTIMResponse(sendRequestToTIM(json, RETRIES));
	}

	/**
	 * Retrieves a list of all Talk Groups registered with TIM
	 * 
	 * @return List containing all TalkGroup names
	 */
	public List<String> getAllTalkGroups() {
		JSONObject json = new JSONObject();

		try {
			json.put("COMMAND", "LIST_ALLTG");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ParseTIMResponse(sendRequestToTIM(json, RETRIES));
	}

	/**
	 * Retrieves all Adhoc talkgroups that the endpoint has been added to
	 * 
	 * @param endpointId
	 *            - endpoint to retrieve talkgroups for
	 * @return List containing the names of the adhoc TalkGroups the endpoint
	 *         is currently associated with.
	 */
	public List<String> getEnpointAdhocTalkGroups(String endpointId) {
		JSONObject json = new JSONObject();
		try {
			json.put("ARG", new JSONObject().put("CT", endpointId));
			json.put("COMMAND", "LIST_CTG");
		} catch (JSONException e) {
			logger.error("Error creating request for TIM", e);
		}
		// The list request is tried once. Each returned group then costs its own LIST_TGMD request
		// with retries, so N groups mean N+1 calls.
		List<String> completeList = ParseTIMResponse(sendRequestToTIM(json, 0));
		List<String> adhocList = new ArrayList<String>();
		if (completeList != null) {
			for (String tg : completeList) {
				String type = getTalkGroupType(tg);
				if ("ADHOC".equalsIgnoreCase(type))
					adhocList.add(tg);
			}
		}
		return adhocList;
	}

	/**
	 * Retrieves the list of members of the specified talk group
	 * 
	 * @param TalkGroupName
	 *            name of the TalkGroup to request info on
	 * @return a List<String> of all members in the talk group
	 */
	public List<String> getTalkGroupMembers(String TalkGroupName) {
		JSONObject json = new JSONObject();
		JSONObject jsoninternal = new JSONObject();
		try {
			jsoninternal.put("TG",
					URLEncoder.encode(TalkGroupName, "UTF-8"));
			json.put("ARG", jsoninternal);
			json.put("COMMAND", "LIST_MEM");
			// An empty list means no members, a failed request, or a malformed reply. These cases
			// cannot be told apart.
			return parseTalKGroupMembers(sendRequestToTIM(json, RETRIES));
		} catch (UnsupportedEncodingException e) {
			logger.error("", e);
		} catch (JSONException e) {
			logger.error("", e);
		}
		return null;
	}

	/*
	 * Counts the talk groups of the given endpoint that have an incident id
	 * set.
	 */
	public int retrieveCurrentOnlineCount(String endpointId) {
		JSONObject json = new JSONObject();

		try {
			json.put("ARG", new JSONObject().put("ID", endpointId));
			json.put("COMMAND", "LIST_EPTG");
		} catch (JSONException e) {
			logger.error("", e);
		}

		JSONObject resp = sendRequestToTIM(json, 0);
		List<TalkGroup> values = parseTIMArrayResponse(resp);

		int onlineCount = 0;
		if (values != null)
			for (TalkGroup _talkgroup : values) {
				// An incident id of the text "NULL", in any case, counts as unset, just like a
				// Java null.
				if (_talkgroup.getIncidentId() != null
						&& !_talkgroup.getIncidentId().equalsIgnoreCase("NULL"))
					onlineCount++;
			}

		return onlineCount;
	}

	/**
	 * Retrieves the status of the specified Talk Group.
	 * 
	 * @param TalkGroupName
	 *            name of the TalkGroup whose status is being requested
	 * @return the TalkGroup status if found.
	 */
	public String getTalkGroupStatus(String TalkGroupName) {
		JSONObject json = new JSONObject();
		JSONObject jsoninternal = new JSONObject();
		try {
			jsoninternal.put("TG",
					URLEncoder.encode(TalkGroupName, "UTF-8"));
			json.put("ARG", jsoninternal);
			json.put("COMMAND", "LIST_TGMD");
			// "Active", "Type" and "Creator" all come from the same LIST_TGMD metadata, so each
			// getter makes its own request.
			return ParseMetaData(sendRequestToTIM(json, RETRIES), "Active");
		} catch (UnsupportedEncodingException e) {
			logger.error("", e);
		} catch (JSONException e) {
			logger.error("", e);
		}
		return null;
	}

	/**
	 * Retrieves the type of the specified Talk Group.
	 * 
	 * @param TalkGroupName
	 *            name of the TalkGroup whose type is being requested
	 * @return TalkGroup type
	 */
	public String getTalkGroupType(String TalkGroupName) {
		JSONObject json = new JSONObject();
		JSONObject jsoninternal = new JSONObject();
		try {
			jsoninternal.put("TG",
					URLEncoder.encode(TalkGroupName, "UTF-8"));
			json.put("ARG", jsoninternal);
			json.put("COMMAND", "LIST_TGMD");
			return ParseMetaData(sendRequestToTIM(json, RETRIES), "Type");
		} catch (UnsupportedEncodingException e) {
			logger.error("", e);
		} catch (JSONException e) {
			logger.error("", e);
		}
		return null;
	}

	public String getTalkGroupCreator(String TalkGroupName) {
		JSONObject json = new JSONObject();
		JSONObject jsoninternal = new JSONObject();
		try {
			jsoninternal.put("TG",
					URLEncoder.encode(TalkGroupName, "UTF-8"));
			json.put("ARG", jsoninternal);
			json.put("COMMAND", "LIST_TGMD");
			return ParseMetaData(sendRequestToTIM(json, RETRIES), "Creator");
		} catch (UnsupportedEncodingException e) {
			logger.error("", e);
		} catch (JSONException e) {
			logger.error("", e);
		}
		return null;
	}

	public String getEndPointChannels(String EndPoint) {
		JSONObject json = new JSONObject();
		JSONObject jsoninternal = new JSONObject();
		try {
			jsoninternal.put("ID", EndPoint);
			json.put("ARG", jsoninternal);
			json.put("COMMAND", "LIST_EPMD");
			// EP_CHANNELS is returned as its JSON text, whatever its type.
			return ParseMetaData(sendRequestToTIM(json, RETRIES), "EP_CHANNELS");
		} catch (JSONException e) {
			logger.error("", e);
		}
		return null;
	}

	/**
	 * Checks the endpoint's talk group counts reported by TIM for the given
	 * node type.
	 * 
	 * @param EndPoint
	 *            id of the endpoint to query
	 * @param nodeType
	 *            type of the node the endpoint belongs to
	 * @return true when the endpoint can take another talk group; true also when it cannot be determined
	 */
	public boolean isNICAvailable(String EndPoint, MLNode.NodeType nodeType) {
		JSONObject json = new JSONObject();
		JSONObject jsoninternal = new JSONObject();
		try {
			jsoninternal.put("ID", EndPoint);
			json.put("ARG", jsoninternal);
			json.put("COMMAND", "LIST_EPMD");
			JSONObject toParse = sendRequestToTIM(json, RETRIES);
			if (nodeType.equals(MLNode.NodeType.RESOURCE)) {
				// An empty or null metadata value makes parseInt throw NumberFormatException.
				// Control then falls through to return true. A resource is available only when
				// both managed counts are zero or below.
				if (Integer.parseInt(ParseMetaData(toParse, "MANAGED_INACTIVE")) <= 0
						&& Integer.parseInt(ParseMetaData(toParse, "MANAGED_ACTIVE")) <= 0)
					return true;

				return false;
			} else if (nodeType.equals(MLNode.NodeType.IWS)) {
				// The IWS limit is 8 active groups in total. For example, 5 adhoc plus 3 managed
				// gives 8, which is not available.
				int totalActive = Integer.parseInt(ParseMetaData(toParse, "ADHOC_ACTIVE"))
						+ Integer.parseInt(ParseMetaData(toParse, "MANAGED_ACTIVE"));
				if (totalActive < 8)
					return true;

				return false;
			}
		} catch (JSONException e) {
			logger.error("", e);
		} catch (NumberFormatException e) {
			logger.error("", e);
		}
		// Reached after a parse failure, or for a node type other than RESOURCE or IWS.
		return true; // default assume available
	}

	/**
	 * Adds the specified endpoint to the specified talk groups and assign the
	 * supplied channel on the resource
	 * 
	 * @param TalkGroupName
	 *            - Name of talk group to add the user to
	 * @param Member
	 *            - name of member to add to the talkgroup
	 * @param Channel
	 *            - channel number to assign, -1 for none
	 * @param localIwsId
	 *            - id of the local iws, must be creator of this talkgroup to
	 *            add members
	 * 
	 * @return true if successful
	 */
	public boolean addMember(String TalkGroupName, String Member,
			int Channel, String localIwsId) throws UnsupportedEncodingException {

		if (localIwsId == null || TalkGroupName == null)
			return false;

		// Membership is only granted on adhoc groups created by this IWS. This costs two LIST_TGMD
		// round trips before ADD_MEM. A failed type lookup returns null or "", so it is refused.
		String type = getTalkGroupType(TalkGroupName);
		if ("ADHOC".equalsIgnoreCase(type)) {
			String creator = getTalkGroupCreator(TalkGroupName);
			if (!localIwsId.equals(creator)) {
				logger.error("Adhoc talkgroup is not this localIWS " + localIwsId);
				return false;
			}
		} else {
			return false; // disallow adding to non adhoc talk groups
		}

		JSONObject json = new JSONObject();
		JSONObject jsoninternal = new JSONObject();

		try {
			// -1 leaves CH out of the request, so no channel is assigned.
			if (Channel != -1) {
				jsoninternal.put("CH", Channel);
			}
			jsoninternal.put("ID", Member);
			jsoninternal.put("TG",
					URLEncoder.encode(TalkGroupName, "UTF-8"));
			json.put("ARG", jsoninternal);
			json.put("COMMAND", "ADD_MEM");

			JSONObject resp = sendRequestToTIM(json, RETRIES);
			if (resp == null)
				return false;
			int responseCode = (Integer) resp.get("RES_CODE");
			// Codes below 1000 are TIM errors.
			if (responseCode < 1000)
				return false;

			return true;
		} catch (UnsupportedEncodingException e) {
			logger.error("", e);
		} catch (JSONException e) {
			logger.error("", e);
		}

		return false;
	}

	/**
	 * Configures the TalkGroup with the TIM device so that it is available
	 * online with TIM
	 * 
	 * @param TalkGroupName
	 *            - name of the TIM talk group
	 */
	public void takeTalkGroupOnline(String TalkGroupName) {
		JSONObject json = new JSONObject();
		JSONObject jsoninternal = new JSONObject();

		try {
			jsoninternal.put("TG",
					URLEncoder.encode(TalkGroupName, "UTF-8"));
			json.put("ARG", jsoninternal);
			json.put("COMMAND", "TG_ONL2");
			// The response is ignored, so a failure here is only visible in the log.
			sendRequestToTIM(json, RETRIES);
		} catch (UnsupportedEncodingException e) {
			logger.error("", e);
		} catch (JSONException e) {
			logger.error("takeTalkGroupOnline error returned from server", e);
		}
	}

	/**
	 * Takes the specified talk group offline with the TIM device
	 * 
	 * @param TalkGroupName
	 *            - name of the talk group to take offline
	 */
	public void takeTalkGroupOffline(String TalkGroupName) {
		JSONObject json = new JSONObject();
		JSONObject jsoninternal = new JSONObject();
		try {
			jsoninternal.put("TG",
					URLEncoder.encode(TalkGroupName, "UTF-8"));
			json.put("ARG", jsoninternal);
			json.put("COMMAND", "TG_OFL2");
			sendRequestToTIM(json, RETRIES);
		} catch (UnsupportedEncodingException e) {
			logger.error("", e);
		} catch (JSONException e) {
			logger.error("", e);
		}
	}

	/**
	 * Removes the member from the specified TalkGroup
	 * 
	 * @param TalkGroupName
	 *            - name of the talkgroup to remove member from
	 * @param Member
	 *            - name of the member to remove from talkgroup
	 */
	public void removeMember(String TalkGroupName, String Member)
			throws UnsupportedEncodingException {
		JSONObject json = new JSONObject();
		JSONObject jsoninternal = new JSONObject();

		try {
			jsoninternal.put("ID", Member);
			jsoninternal.put("TG",
					URLEncoder.encode(TalkGroupName, "UTF-8"));
			json.put("ARG", jsoninternal);
			json.put("COMMAND", "DEL_MEM");
			sendRequestToTIM(json, RETRIES);
		} catch (UnsupportedEncodingException e) {
			logger.error("", e);
		} catch (JSONException e) {
			logger.error("", e);
		}
	}

	/**
	 * Parses a TIM response JSONObject which may contain a subset of meta data
	 * about the talk group.
	 * 
	 * @param responseJSON
	 *            - the JSONObject to be parsed
	 * @param subString
	 *            - the item to parse from the JSONObject
	 * @return The item from the JSONObject meta data
	 */
	private static String ParseMetaData(JSONObject responseJSON, String subString) {
		// A missing RES_PARAM, or a null response (through the caught NullPointerException), gives
		// "". A missing or null key gives null. Callers that parse numbers must expect both.
		String ret = "";
		JSONObject parsedJSON = null;
		try {
			if (responseJSON.isNull("RES_PARAM")) {
				return ret;
			}
			parsedJSON = responseJSON.getJSONObject("RES_PARAM");
			if (parsedJSON.isNull(subString)) {
				return null;
			}
			ret = parsedJSON.get(subString).toString();
		} catch (JSONException e) {
			logger.error("", e);
		} catch (NullPointerException e) {
			logger.error("", e);
		}
		return ret;
	}

	/**
	 * Parses the members from a TIM response object
	 * 
	 * @param responseJSON
	 *            - response containing list of talk group members
	 * @return a list of TIM endpoint Ids which are a part of the talkgroup
	 */
	private static List<String> parseTalKGroupMembers(JSONObject responseJSON) {
		List<String> nameList = new ArrayList<String>();
		try {
			if (responseJSON.isNull("RES_PARAM")) {
				return nameList;
			}

			JSONArray parsedJSON = responseJSON.getJSONArray("RES_PARAM");
			for (int index = 0; index < parsedJSON.length(); index++) {
				// A malformed entry stops the loop, and the names read so far are returned. A null
				// response gives an empty list.
				nameList.add(parsedJSON.getJSONObject(index).getString(
						"EP_ID"));
			}
		} catch (JSONException e) {
			logger.error(e.getMessage());
		} catch (NullPointerException e) {
			logger.error("", e);
		}
		return nameList;
	}

	/**
	 * Parses the talk groups from a TIM response object
	 * 
	 * @param responseJSON
	 *            - response containing list of talk groups
	 * @return a list of TalkGroups built from the response entries
	 */
	private static List<TalkGroup> parseTIMArrayResponse(
			JSONObject responseJSON) {
		List<TalkGroup> nameList = new ArrayList<TalkGroup>();
		try {

			if (responseJSON.isNull("RES_PARAM")) {
				return nameList;
			}

			JSONArray parsedJSON = responseJSON.getJSONArray("RES_PARAM");
			if (parsedJSON != null) {
				for (int index = 0; index < parsedJSON.length(); index++) {
					// Entries that are not arrays, or are empty arrays, are skipped. A one-element
					// array gets "" as its second value.
					JSONArray _array = parsedJSON.optJSONArray(index);
					if (_array != null && _array.length() > 0) {
						nameList.add(new TalkGroup(stringFromUrlEncoding(_array
								.optString(0)), stringFromUrlEncoding(_array
								.optString(1))));
					}
				}
			}
		} catch (Exception e) {
			logger.error("Error parsing json array in TIM response", e);
		}
		return nameList;
	}

	/**
	 * Parses the Talk group Ids from a TIM response object
	 * 
	 * @param responseJSON
	 *            - response containing list of talk group Ids
	 * @return a list of TIM talk group Ids
	 */
	private static List<String> ParseTIMResponse(JSONObject responseJSON) {
		List<String> nameList = new ArrayList<String>();
		try {

			if (responseJSON != null && !responseJSON.isNull("RES_PARAM")) {
				JSONArray parsedJSON = responseJSON.getJSONArray("RES_PARAM");
				if (parsedJSON != null) {
					for (int index = 0; index < parsedJSON.length(); index++) {
						// A non-string element throws ClassCastException. That is caught below,
						// leaving the names collected before it.
						nameList.add(stringFromUrlEncoding((String) parsedJSON
								.get(index)));
					}
				}
			}
		} catch (JSONException e) {
			logger.error("Error parsing Tim Response", e);
		} catch (Exception e) {
			logger.error(
					"An exception occured when parsing a TIM response:"
							+ responseJSON, e);
		}

		return nameList;
	}

	/*
	 * Decodes a URL-encoded RES_PARAM value; null gives an empty string
	 */
	private static String stringFromUrlEncoding(String value) {
		// URLDecoder also turns '+' into a space. A "%2A" left after decoding, for example from
		// "%252A", becomes "*".
		String result = "";
		if (value != null) {
			try {
				result = URLDecoder.decode(value, "UTF-8");
				result = result.replace("%2A", "*");
			} catch (UnsupportedEncodingException e) {
				logger.error("", e);
			}
		}
		return result;
	}

	/**
	 * Sends the request to the specified webPage
	 * 
	 * @param json
	 *            - the formatted request JSONObject
	 * @param retries
	 *            - number of retries left after a socket timeout
	 * @return the response from the web service
	 */
	private static JSONObject sendRequestToTIM(JSONObject json,
			int retries) {
		JSONObject resultJSON = null;

		int responseCode = HttpURLConnection.HTTP_UNAVAILABLE;
		String timeout = "connect timed out";
		try {

			URL TIM = new URL(webPage);
			HttpURLConnection connection = (HttpURLConnection) TIM
					.openConnection();

			// TIM takes each command as a JSON body sent with PUT to the single configured URL.
			// Connect and read each time out after 3000 ms, so one attempt can wait up to 6 s.
			connection.setRequestMethod("PUT");
			connection.setDoOutput(true);

			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestProperty("Accept", "application/json");
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);

			OutputStream os = connection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
					os, "UTF-8"));
			writer.write(json.toString());
			writer.flush();
			writer.close();
			os.close();

			responseCode = connection.getResponseCode();

			InputStream TIMinput = connection.getInputStream();
			BufferedReader TIMreader = new BufferedReader(new InputStreamReader(
					TIMinput));
			StringBuilder result = new StringBuilder();

			String line;
			while ((line = TIMreader.readLine()) != null) {
				result.append(line);
			}
			// Construct a JSON object from the TIM result
			resultJSON = new JSONObject(result.toString());

			// A RES_CODE of 1000 or more means success. Lower codes are only logged here, and the
			// response is still returned to the caller.
			if ((Integer) resultJSON.get("RES_CODE") < 1000) { // Error
				logger.error("TIM returned an error: " + resultJSON.get("RES_TXT"));
			}

		} catch (MalformedURLException e) {
			logger.error("The url was malformed", e);
		} catch (SocketTimeoutException e) {
			// the recursive call handles any further retries
			if (retries > 0) {
				logger.error("", e);
				logger.error("Retrying " + json + " request attempt: " + retries);
				retries--;
				resultJSON = sendRequestToTIM(json, retries);
			}
			logger.error("Socket Timed out " + retries, e);

		} catch (IOException e) {
			// On any other I/O failure, including an HTTP error status raised by getInputStream,
			// the result holds only "message" and no RES_CODE. Callers that read RES_CODE then get
			// a JSONException and return false.
			resultJSON = new JSONObject();
			try {
				resultJSON.put("message", e.getMessage());
			} catch (JSONException e1) {
				logger.error(e1.getMessage());
			}
			logger.error("IOException occured ", e);
		} catch (JSONException e) {
			logger.error("JSONException has occured.", e);
		}
		return resultJSON;
	}

}
