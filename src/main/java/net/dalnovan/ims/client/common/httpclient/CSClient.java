/*
 * Talks to a connection server over plain HTTP. It logs in with a Basic header built from the
 * username and an MD5 hex of the password, captures the session cookie, then fetches the user's
 * assignment as XML and keeps it as login info. login stores host, port, realm, the auth header
 * and the session ID in fields, and logout(), validateSession() and their async variants reuse
 * them, so they reach the right server only after a login has run. The asynchronous variants wrap
 * the blocking calls in a Callable on a fresh single-thread executor. Error bodies are XML read by
 * XPath into a CSCode or a code/message JSON, while ping and password reset are standalone calls
 * against a given host.
 */
package net.dalnovan.ims.client.common.httpclient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilderFactory;

import net.dalnovan.ims.client.common.httpclient.model.CSLoginInfo;
import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.dalnovan.ims.client.common.xmlparser.XPathHelper;
import net.rendara.ims.client.iws.ui.utils.Base64;
import net.rendara.ims.common.SysConfigurator;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Instances are stateful: each login overwrites the shared connection fields, so one instance
 * tracks one session at a time.
 */
public class CSClient {
    /**
     * Cookie name whose value is the session ID: parseCookie searches Set-Cookie for it, and later
     * requests send it back as name=sessionID.
     */
    private static final String ME_COOKIE = "X-DalnovanEdge";
    private static final String ME_HEADER = "X-DalnovanEdge-UserAgent";
    private static final String ME_USER_AGENT = "Windows/Java/@Command/1.0";
    private static final String TEAM_USER_AGENT = "Windows/Java/@Team/1.0";
    private static final String DISPATCH_USER_AGENT = "Windows/Java/@Command(Dispatch)/1.0";

    /**
     * Session token taken from the login response cookie; reset to null at the start of every
     * login and sent as the cookie by completeLogin, logout and validateSession.
     */
    private String sessionID;
    /**
     * Set true by login only when the assignment request returns exactly 200; both logout methods
     * also overwrite it, leaving it true unless they get 204.
     */
    private boolean isLogin;

    /**
     * Basic credentials from the last login or parameterised logout, reused by logout() and
     * validateSession().
     */
    private String authHeader;
    private String host;
    private int    port;
    private String realm;

    /**
     * Assignment data unmarshalled from the XML response in completeLogin; null until that
     * succeeds, or if unmarshalling fails.
     */
    private CSLoginInfo info;

    /**
     * Reset to null at each login and set only when the login request answers 500; an unrecognised
     * or unreadable body yields UNKNOWN.
     */
    private CSCode errorCode = null;

    /**
     * Each call creates its own single-thread executor and returns at once; Future.get blocks
     * until login finishes and yields its HttpResponse, since login reports failures as status
     * codes rather than exceptions.
     */
    public Future<HttpResponse> asynLogin(final String host, final int port, final String username, final String password){
        ExecutorService executor = Executors.newSingleThreadExecutor();

        Future<HttpResponse> task = executor.submit(new Callable<HttpResponse>(){
            @Override
            public HttpResponse call() throws Exception {
                return login(host, port, username, password);
            }
        });
        return task;
    }

    public Future<HttpResponse> asynLogin(final String urlPrefix, final String username, final String password){
        ExecutorService executor = Executors.newSingleThreadExecutor();

        Future<HttpResponse> task = executor.submit(new Callable<HttpResponse>(){
            @Override
            public HttpResponse call() throws Exception {
                return login(urlPrefix, username, password);
            }
        });
        return task;
    }

    /**
     * Realm variant; the realm becomes a path segment after host:port.
     */
    public Future<HttpResponse> asynLogin(final String host, final int port, final String realm, final String username, final String password){
        ExecutorService executor = Executors.newSingleThreadExecutor();

        Future<HttpResponse> task = executor.submit(new Callable<HttpResponse>(){
            @Override
            public HttpResponse call() throws Exception {
                return login(host, port, realm, username, password);
            }
        });
        return task;
    }


    /**
     * urlPrefix is used unchanged as the host part, so it may already hold host:port; port -1
     * selects the no-port URL form.
     */
    public HttpResponse login(String urlPrefix, String username, String password) {
        return login(urlPrefix, -1, null, username, password);
    }

    public HttpResponse login(String host, int port, String username, String password) {
        return login(host, port, null, username, password);
    }

    /**
     * Sends the credentials to the login endpoint and, when the response sets the session cookie,
     * hands the JSON body to completeLogin for the second step; the returned HttpResponse holds
     * the final status, or 400 on any exception.
     */
    public HttpResponse login(String host, int port, String realm, String username, String password) {
        HttpResponse httpResponse = new HttpResponse();
        this.host = host;
        this.port = port;
        String    webPage           = null;
        // The 503 default never reaches the caller: an exception before the status arrives is
        // reported as 400 instead.
        int       responseCode      = 503;
        // Clearing both fields keeps a failed attempt from reporting the previous login's session
        // or error.
        errorCode = null;
        sessionID = null;

        try {
            this.realm = realm;
            if (port == -1 && StringUtils.isEmpty(this.realm))
                webPage = String.format("http://%s/cs/rest/user/login", host);
            else if (StringUtils.isEmpty(this.realm))
                webPage = String.format("http://%s:%d/cs/rest/user/login", host, port);
            else
                webPage = String.format("http://%s:%d/%s/cs/rest/user/login", host, port, this.realm);

            // perform authentication
            authHeader = makeAuthenticationHeader(username, password);

            URL               login      = new URL(webPage);
            HttpURLConnection connection = (HttpURLConnection) login.openConnection();
            // Only headers are set and no method is chosen, so HttpURLConnection sends a GET;
            // getResponseCode then performs the request.
            connection.addRequestProperty("Accept", "application/json ");
            connection.addRequestProperty("Authorization", authHeader);

            responseCode = connection.getResponseCode();

            logger.info(String.format("URL: %s Response Code: %d", login, responseCode));
            httpResponse.setResponseCode(responseCode);

            // A 500 body is read as XML for its /Error/code so callers can check getErrorCode,
            // e.g. ME-E0105 maps to VM_OCCUPIED.
            if(responseCode == 500){
                errorCode = parseErrorCode(connection.getErrorStream());
            }

            // Integer division accepts 200 to 399: 302/200 is 1, while 404/200 is 2 and 199/200 is
            // 0.
            if ((responseCode / 200) == 1) {
                // Null if the cookie is absent or has no terminating semicolon, which stops the
                // login after this first step.
                sessionID = parseCookie(connection.getHeaderField("Set-Cookie"));
            }

            // The body comes from the input stream on 2xx/3xx and from the error stream otherwise;
            // lines are concatenated without separators.
            InputStreamReader isReader = new InputStreamReader((responseCode / 200) == 1 ? connection.getInputStream() : connection.getErrorStream());
            //Creating a BufferedReader object
            BufferedReader    br       = new BufferedReader(isReader);
            StringBuilder     result   = new StringBuilder();
            String            line;

            while ((line = br.readLine()) != null) {
                result.append(line);
            }

            // A body that is not a JSON object is only logged, leaving the response JSON unset.
            try{
                httpResponse.setJson(new JSONObject(result.toString()));
            } catch (JSONException e){
                logger.error("Failed to add a JSONObject to HttpResponse", e);
            }

            // Without a session the first response is the result; with one, it is replaced by
            // completeLogin's own object, so the login JSON is not carried into it.
            if (sessionID == null)
                return httpResponse;
            else
                httpResponse = completeLogin(result, host, port, sessionID, realm);
        } catch (Exception e) {
            logger.error("", e);
            httpResponse.setResponseCode(400);
        }
        return httpResponse;
    }

    /**
     * Second login step: chooses a user-agent from the modes array in the login body, requests the
     * assignment with the session cookie and unmarshals the XML into info; a non-null httpResponse
     * after the mode loop means no known mode and yields 401 without sending the request.
     */
    private HttpResponse completeLogin(final StringBuilder result, final String host, final int port, final String sessionID, final String realm){
        this.host = host;
        this.port = port;
        HttpResponse httpResponse = null;
        try {
            JSONObject JSON = new JSONObject(result.toString());

            JSONArray parsedJSON = null;
            String    webPage = null;

            this.realm = realm;

            if (port == -1 && StringUtils.isEmpty(this.realm))
                webPage = String.format("http://%s/cs/rest/user/assignment", host);
            else if (StringUtils.isEmpty(this.realm))
                webPage = String.format("http://%s:%d/cs/rest/user/assignment", host, port);
            else
                webPage = String.format("http://%s:%d/%s/cs/rest/user/assignment", host, port, this.realm);


            URL               login      = new URL(webPage);
            HttpURLConnection connection = (HttpURLConnection) login.openConnection();
            connection.addRequestProperty("Accept", "application/xml");
            connection.addRequestProperty("Cookie", ME_COOKIE + "=" + sessionID);

            // Each pass tests the whole array's text rather than the element at index, so the
            // first pass decides: @Command with Dispatch, then @Command alone, then @Team; an
            // empty array skips the loop and sends no user-agent header.
            parsedJSON = JSON.getJSONArray("modes");
            logger.info(parsedJSON);
            for (int index = 0; index < parsedJSON.length(); index++) {
                if ((parsedJSON.toString().contains("@Command")) && (parsedJSON.toString().contains("Dispatch"))) {
                    connection.addRequestProperty(ME_HEADER, DISPATCH_USER_AGENT);
                    break;
                } else if ((parsedJSON.toString().contains("@Command"))) {
                    connection.addRequestProperty(ME_HEADER, ME_USER_AGENT);
                    break;
                } else if ((parsedJSON.toString().contains("@Team"))) {
                    // Team users get Dispatch appended to the modes before they are stored under
                    // METYPE below.
                    parsedJSON.put("Dispatch");
                    connection.addRequestProperty(ME_HEADER, TEAM_USER_AGENT);
                    break;
                } else {
                    // No known mode: this 401 response suppresses the assignment request below,
                    // which runs only while httpResponse is null.
                    httpResponse = new HttpResponse();
                    httpResponse.setResponseCode(401);
                }

            }

            if(httpResponse == null) {
                httpResponse = new HttpResponse();
                // The modes array is published to the shared configuration before the request is
                // sent, so it is stored even if the assignment call then fails.
                SysConfigurator.getInstance().setConfig("METYPE", parsedJSON);
                // getResponseCode sends the assignment GET; its status becomes this method's
                // result.
                httpResponse.setResponseCode(connection.getResponseCode());
                logger.info(String.format("URL: %s Response Code: %s", login, httpResponse.toString()));
                // Statuses 200 to 300 inclusive count as success here, a narrower range than the
                // 200 to 399 test in login.
                if (!(httpResponse.getResponseCode() <= 300 && httpResponse.getResponseCode() >= 200)) {
                    //Convert body to JSON
                    httpResponse = httpResponse.setJson(parseErrorBody(connection.getErrorStream()));
                } else {
                    // info is null if JAXB cannot unmarshal the body.
                    info = parseContent(connection.getInputStream());
                    info.getConfigs();
                    logger.info(info.getIVNIC());
                    // Only exactly 200 marks the client logged in; 201 to 300 return success
                    // without setting isLogin.
                    if (httpResponse.getResponseCode() == 200)
                        isLogin = true;
                }
            }

            return httpResponse;

        } catch (Exception e) {
            logger.error("Bad URL - ", e);
            httpResponse.setResponseCode(400);
        }
        return httpResponse;
    }

    /**
     * Expects host or host:port with no scheme; returns true only for status 200 with a JSON body
     * whose message is PONG, and false on a malformed URL, I/O error, timeout or non-JSON body.
     */
    public boolean pingConnectionServer(String url) {
        String    webPage           = null;
        int       responseCode      = 503;
        JSONObject responseJSON = null;

        try {
            webPage = String.format("http://%s/cs/rest/ping", url);


            URL pingURL = new URL(webPage);

            HttpURLConnection connection = (HttpURLConnection) pingURL.openConnection();

            // Both connect and read are capped at 5 seconds, so an unreachable server fails as an
            // IOException instead of hanging.
            connection.setReadTimeout(5000);
            connection.setRequestMethod("GET");
            connection.setDoOutput(true);


            connection.setConnectTimeout(5000);

            logger.info("Sending request");
            responseCode = connection.getResponseCode();

            if(responseCode != 200){
                return false;
            }

            InputStream pingResponse  = connection.getInputStream();


            BufferedReader errorReader = new BufferedReader(new InputStreamReader(pingResponse));
            StringBuilder result = new StringBuilder();
            String line;

            while((line = errorReader.readLine()) != null){
                result.append(line);
            }


            logger.info(result.toString());
            responseJSON = new JSONObject(result.toString());

            // get throws JSONException when message is missing, which also ends in false.
            if(!responseJSON.get("message").equals("PONG")){
                return false;
            }



        } catch (MalformedURLException ex) {
            logger.error("", ex);
            return false;
        } catch (IOException ex) {
            logger.error("", ex);
            return false;
        } catch (JSONException ex) {
            logger.error("", ex);
            return false;
        }

        return true;
    }

    /**
     * POSTs {"username": ...} to the reset endpoint with the selected locale as Accept-Language;
     * returns the server's JSON error body on any status other than 204, or a JSON whose message
     * is the exception text when the connection fails.
     */
    public JSONObject sendPasswordReset(String host, String username){
        JSONObject errorJSON = null;
        int responseCode = 503;
        String webPage = null;

        String timeout = "connect timed out";

        try {
            webPage = String.format("http://%s/cs/rest/user/resetpw", host);
            JSONObject json = new JSONObject();

            json.put("username", username);

            URL resetpw = new URL(webPage);
            HttpURLConnection connection = (HttpURLConnection) resetpw.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Accept-Language", I18NUtils.getSelectedLocale().toString());

            // Only the connect phase has a 5 second limit; no read limit is set here.
            connection.setConnectTimeout(5000);

            logger.info("Sending request");
            // The body must be written and the stream closed before getResponseCode, which then
            // reads the reply.
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(json.toString());
            writer.flush();
            writer.close();
            os.close();
            responseCode = connection.getResponseCode();

            // Any non-204 status, including other 2xx codes, is read from the error stream and
            // parsed as the server's error JSON.
            if (responseCode != 204) {
                InputStream errorStream = connection.getErrorStream();

                BufferedReader errorReader = new BufferedReader(new InputStreamReader(errorStream));

                StringBuilder result = new StringBuilder();
                String line;

                while ((line = errorReader.readLine()) != null) {
                    result.append(line);
                }

                logger.info(result.toString());

                errorJSON = new JSONObject(result.toString());
            } else {
                StringBuilder result = new StringBuilder();
                errorJSON = new JSONObject(result.toString());
            }
            logger.info(String.format("URL: %s Response Code: %d", resetpw, responseCode));
        } catch (MalformedURLException ex) {
            // A malformed host leaves the result null.
            logger.error("", ex);
        } catch (IOException ex) {
            // An I/O failure such as a connect timeout becomes a JSON whose message is the
            // exception text, so the caller can show it.
            logger.error(ex.getMessage());
            errorJSON = new JSONObject();
            try {
                errorJSON.put("message", ex.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } catch (JSONException ex) {
            logger.error(ex.getMessage());
        }

        return errorJSON;
    }



    protected boolean logout(String urlPrefix, String username, String password) {
        return logout(urlPrefix, -1, null, username, password);
    }

    protected boolean logout(String ip, int port, String username, String password) {
        return logout(ip, port, null, username, password);
    }

    /**
     * Logs out with freshly supplied credentials rather than the stored ones, and also overwrites
     * authHeader with them; the session cookie still comes from the last login.
     */
    protected boolean logout(String ip, int port, String realm, String username, String password) {
        // Port 0 is rejected as missing, while -1 is the valid no-port marker.
        if ((ip == null) || (port == 0) || (username == null) || (password == null)) {
            return false;
        }

        int       responseCode = -1;

        try {
            String webPage = null;
            if (port == -1 && StringUtils.isEmpty(realm))
                webPage = String.format("http://%s/cs/rest/user/logout", ip);
            else if (StringUtils.isEmpty(realm))
                webPage = String.format("http://%s:%d/cs/rest/user/logout", ip, port);
            else
                webPage = String.format("http://%s:%d/%s/cs/rest/user/logout", ip, port, realm);

            authHeader = makeAuthenticationHeader(username, password);
            URL               login = new URL(webPage);
            HttpURLConnection conn  = (HttpURLConnection) login.openConnection();
            conn.addRequestProperty("Accept", "application/xml");
            conn.addRequestProperty("Authorization", authHeader);
            // 3 second connect limit; a timeout leaves responseCode at -1.
            conn.setConnectTimeout(3000);
            conn.addRequestProperty(ME_HEADER, ME_USER_AGENT);
            conn.addRequestProperty("Cookie", ME_COOKIE + "=" + sessionID);
            responseCode = conn.getResponseCode();
            logger.info(String.format("URL: %s Response Code: %d", login, responseCode));
        } catch (MalformedURLException e) {
            logger.error("", e);
        } catch (IOException e) {
            logger.error("", e);
        }

        // Only 204 counts as logged out; any other status or a failed request leaves isLogin true
        // and returns false.
        isLogin = (responseCode != 204);

        return !isLogin;
    }

    /**
     * Logs out the session of the last login, rebuilding the URL from the stored host, port and
     * realm and resending the stored auth header and cookie; before any login these fields are
     * unset.
     */
    public boolean logout() {
        int       responseCode = -1;

        try {
            String webPage = null;
            if (port == -1 && StringUtils.isEmpty(realm))
                webPage = String.format("http://%s/cs/rest/user/logout", host);
            else if (StringUtils.isEmpty(realm))
                webPage = String.format("http://%s:%d/cs/rest/user/logout", host, port);
            else
                webPage = String.format("http://%s:%d/%s/cs/rest/user/logout", host, port, realm);

            URL               login = new URL(webPage);
            HttpURLConnection conn  = (HttpURLConnection) login.openConnection();
            conn.addRequestProperty("Accept", "application/xml");
            conn.addRequestProperty("Authorization", authHeader);
            conn.setConnectTimeout(3000);
            conn.addRequestProperty(ME_HEADER, ME_USER_AGENT);
            conn.addRequestProperty("Cookie", ME_COOKIE + "=" + sessionID);
            responseCode = conn.getResponseCode();
            logger.info(String.format("URL: %s Response Code: %d", login, responseCode));
        } catch (MalformedURLException e) {
            logger.error("", e);
        } catch (IOException e) {
            logger.error("", e);
        }

        // Same rule as the parameterised logout: true only on 204.
        isLogin = (responseCode != 204);

        return !isLogin;
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * Unmarshals CSLoginInfo from XML text; returns null when JAXB rejects it.
     */
    protected CSLoginInfo parseContent(String content) {
        CSLoginInfo info = null;

        try {
            JAXBContext jaxbContext = JAXBContext.newInstance(CSLoginInfo.class);
            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(content));
            info = (CSLoginInfo)unmarshaller.unmarshal(is);
        } catch (JAXBException e) {
            logger.error("", e);
        }

        return info;
    }

    /**
     * Stream form used by completeLogin; reads the caller's stream and returns null on
     * JAXBException.
     */
    protected CSLoginInfo parseContent(InputStream is) {
        CSLoginInfo info = null;

        try {
            JAXBContext jaxbContext = JAXBContext.newInstance(CSLoginInfo.class);
            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

            info = (CSLoginInfo)unmarshaller.unmarshal(is);
        } catch (JAXBException e) {
            logger.error("", e);
        }

        return info;
    }

    /**
     * Reads all lines and joins them without separators, so "a\nb" becomes "ab"; the reader is
     * closed, and an I/O error returns whatever was read before it.
     */
    private static String getStringFromInputStream(InputStream is) {

        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line;
        try {

            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

    /**
     * The text is encoded with the platform default charset before parsing.
     */
    protected CSCode parseErrorCode(String content){
        return parseErrorCode(new ByteArrayInputStream(content.getBytes()));
    }

    /**
     * Returns the CSCode for the first /Error/code text; a parse failure, missing element or
     * unknown code all give UNKNOWN.
     */
    protected CSCode parseErrorCode(InputStream is) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        String ret = null;
        try {
            // server error bodies never need a DOCTYPE; refuse external entities
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            doc = dbf.newDocumentBuilder().parse(is);
            doc.getDocumentElement().normalize();

            XPathHelper xpathHelper = new XPathHelper();
            NodeList    list        = xpathHelper.processXPath("/Error/code", doc);

            if(list != null && list.getLength() > 0){
                ret = list.item(0).getTextContent();
            }
        }catch (Exception e){
            logger.error(e);
        }
        return CSCode.parse(ret);
    }

    /**
     * Builds {code, message} from /Error/code and /Error/message, using empty strings when an
     * element is absent; if parsing fails, the object is returned with only the keys set before
     * the failure, possibly none.
     */
    protected JSONObject parseErrorBody(InputStream is) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        JSONObject jsonObject = new JSONObject();
        try {
            // server error bodies never need a DOCTYPE; refuse external entities
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            doc = dbf.newDocumentBuilder().parse(is);
            doc.getDocumentElement().normalize();

            XPathHelper xpathHelper = new XPathHelper();
            NodeList    list        = xpathHelper.processXPath("/Error/code", doc);

            if(list != null && list.getLength() > 0){
                jsonObject.putOpt("code", list.item(0).getTextContent());
            }else{
                jsonObject.putOpt("code", "");
            }

            list        = new XPathHelper().processXPath("/Error/message", doc);

            if(list != null && list.getLength() > 0){
                jsonObject.putOpt("message", list.item(0).getTextContent());
            }else{
                jsonObject.putOpt("message", "");
            }


        }catch (Exception e){
            logger.error(e);
        }
        return jsonObject;
    }

    /**
     * Extracts the value after the cookie name up to the first semicolon, e.g.
     * "X-DalnovanEdge=ab12; Path=/" gives ab12; returns null if the name, '=' or ';' is missing,
     * so a header ending right after the value also gives null.
     */
    private String parseCookie(String cookie){
        String tmp    = null;
        String retval = null;
        int    index  = 0;
        int    start  = 0;
        int    end    = 0;

        if((index = cookie.indexOf(ME_COOKIE)) >= 0){
            tmp = cookie.substring(index);
            // The search starts at the name's position, so the '=' found is the one following the
            // name itself.
            start = tmp.indexOf("=");
            if(start >= 0){
                start++;
                end = tmp.indexOf(";");
                if(end >= 0){
                    retval = tmp.substring(start, end);
                }
            }
        }

        return retval;
    }

    /**
     * Checks the stored session against the session endpoint and returns the raw status, or 503
     * when the request fails before a status is read; relies on host, port, realm, authHeader and
     * sessionID from the last login.
     */
    public int validateSession(){
        int       responseCode = 503;
        String    webPage      = null;

        if (port == -1 && StringUtils.isEmpty(realm))
            webPage = String.format("http://%s/cs/rest/user/session", host);
        else if (StringUtils.isEmpty(realm))
            webPage = String.format("http://%s:%d/cs/rest/user/session", host, port);
        else
            webPage = String.format("http://%s:%d/%s/cs/rest/user/session", host, port, realm);

        try {
            URL               url  = new URL(webPage);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.addRequestProperty("Accept", "application/xml");
            conn.addRequestProperty("Authorization", authHeader);
            conn.setConnectTimeout(3000);
            conn.addRequestProperty(ME_HEADER, ME_USER_AGENT);
            conn.addRequestProperty("Cookie", ME_COOKIE + "=" + sessionID);
            responseCode = conn.getResponseCode();
            logger.info(String.format("URL: %s Response Code: %d", url, responseCode));
        } catch (MalformedURLException e) {
            logger.error("", e);
        } catch (IOException e) {
            logger.error("", e);
        }

        return responseCode;
    }

    /**
     * Runs validateSession on a new single-thread executor; the Future yields the same status
     * codes.
     */
    public Future<Integer> asyncValidateSession(){
        ExecutorService  executor = Executors.newSingleThreadExecutor();

        Future<Integer> task = executor.submit(new Callable<Integer>(){
            @Override
            public Integer call() throws Exception {
                return validateSession();
            }
        });
        return task;
    }

    /**
     * Null until completeLogin unmarshals an assignment.
     */
    public CSLoginInfo retrieveInfo () { return info; }

    public CSCode getErrorCode() {
        return errorCode;
    }

    private static Log logger = LogFactory.getLog(CSClient.class);

    /**
     * Builds "Basic " + Base64(username:md5hex(password)), so the server receives the password
     * hash rather than the cleartext; a null password puts the text null after the colon.
     */
    private String makeAuthenticationHeader(String username, String password) {
        String encodedPassword = encodePassword(password);
        String authString = username + ":" + encodedPassword;
        byte[] authEncBytes = Base64.encodeBytesToBytes(authString.getBytes());
        String authStringEnc = new String(authEncBytes);
        return String.format("Basic %s", authStringEnc);
    }

    /**
     * Returns the MD5 digest of the text's default-charset bytes as 32 lowercase hex characters,
     * or null for null input.
     */
    private  String encodePassword(String cleartext){
        if (cleartext == null) {
            return null;
        }
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        md.reset();
        md.update(cleartext.getBytes());
        byte[] digest = md.digest();
        // Signum 1 keeps the value non-negative, but toString(16) drops leading zero nibbles: a
        // digest beginning 0x0a gives 31 characters, which the loop below pads back.
        BigInteger bigInt = new BigInteger(1, digest);
        String hashedPassword = bigInt.toString(16);

        // zero pad to the full 32 hex chars
        while(hashedPassword.length() < 32 ){
            hashedPassword = "0"+hashedPassword;
        }

        return hashedPassword;
    }

    /**
     * Manual check: logs in and then out against args[0] (default localhost) and args[1] (default
     * 9000) with fixed credentials, ignoring both results.
     */
    public static void main(String[] args) {
        String  server = args.length > 0 ? args[0] : "localhost";
        Integer port = args.length > 1 ? Integer.valueOf(args[1]) : 9000;
        String  username = "imsclient";
        String  password = "password";

        CSClient client = new CSClient();

        client.login(server, port, username, password);
        client.logout(server, port, username, password);

    }
}
