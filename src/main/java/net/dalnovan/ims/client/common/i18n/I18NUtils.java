package net.dalnovan.ims.client.common.i18n;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;

import net.rendara.ims.client.iws.common.IWSProperties;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;
import net.rendara.ims.common.SysResourceManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static helper for locale-dependent messages, images and formats. The class initializer loads the
 * meta data, sets the base locale and picks the current locale, and the static methods rely on
 * that having run.
 */
public final class I18NUtils {

	private static Log logger = LogFactory.getLog(I18NUtils.class);

	private static I18NUtils instance = null;

	// The current locale being used.
	private static Locale currentLocale;

	// The base locale as defined in the meta file.
	private static Locale baseLocale;

	// The ResourceBundle object for image file
	private static ResourceBundle imageRb;

	// The ResourceBundle object for message file. UTF8 encoding is used.
	private static ResourceBundle messageRb;

	// The ResourceBundle object for message file under base locale. This is
	// use to show the message which is not found in the current message file.
	// UTF8 encoding is used.
	private static ResourceBundle msgBaseRb;

	// The ResourceBundle object for image file under base locale. This is
	// use to show the image which is not found in the current image file.
	private static ResourceBundle imageBaseRb;

	// The ResourceBundle object for meta data file. UTF8 encoding is used.
	private static ResourceBundle metaData;

	private static DateFormat dateFormater;

	private static NumberFormat numberFormater;

	private static final String KEY_BASE_LOCALE = "base.locale";

	private static final String META_PROPERTY_FILE = "meta_languages";

	private static final String IMAGE_PROPERTY_FILE = "Images";

	private static final String MESSAGE_PROPERTY_FILE = "Messages";

	// Static initialization
	static {
		// Load the meta data
		try {
			// Order matters: the base locale is read from the meta data, and choosing the current
			// locale needs the base locale as its fallback. A missing meta file is only logged
			// here.
			loadMetaData();
		} catch (MissingResourceException e) {
			String msg = "Meta Data file: " + META_PROPERTY_FILE
					+ ".properties is not found";
			logger.error(msg);
		}
		// Set the base Locale object
		setBaseLocale();
		// Init the user selected Locale or default Locale
		initLocal();
	}

	// To prevent to initialized
	private I18NUtils() throws PropertyFileNotFoundException {
		// Load the meta data
		try {
			// Reloads the meta data and the base locale. Unlike the static initializer, a missing
			// meta file is thrown here as PropertyFileNotFoundException.
			loadMetaData();
		} catch (MissingResourceException e) {
			String msg = "Meta Data file: " + META_PROPERTY_FILE
					+ ".properties is not found";
			logger.error(msg);
			throw new PropertyFileNotFoundException(msg);
		}
		// Set the base Locale object
		setBaseLocale();
	}

	/**
	 * Return the singleton object for I18NUtils
	 * 
	 * @return
	 * @throws PropertyFileNotFoundException
	 */
	public static I18NUtils getInstance() throws PropertyFileNotFoundException {
		if (instance == null) {
			instance = new I18NUtils();
		}
		return instance;
	}

	/**
	 * Return a List of supported Locales. The supported Locales are query in
	 * the meta data file.
	 * 
	 * @return
	 */
	public static List<Locale> getSupportedLocales() {
		List<Locale> ret = new ArrayList<Locale>();
		// A key qualifies when its last dot segment equals the tag of the current locale, or of
		// the base locale while none is set. The returned locale is parsed from the second
		// segment; with current en-US, the key "locales.en-US" yields en-US.
		Set<String> keys = metaData.keySet();
		Locale mylocale = baseLocale;
		if (currentLocale != null) {
			mylocale = currentLocale;
		}
		String base = mylocale.toLanguageTag();
		String regEx = ".*\\." + base + "$";
		for (String key : keys) {
			if (key.matches(regEx)) {
				String tokens[] = key.split("\\.");
				Locale loc = Locale.forLanguageTag(tokens[1]);
				ret.add(loc);
			}
		}

		return ret;
	}

	/**
	 * Return a List of keys from Supported Locales. The supported Locales are
	 * query in the meta data file. The key is pattern match to locale.language.
	 * i.e 'locales.en-us'
	 * 
	 * @return
	 */
	public static List<String> getSupportedLocaleKeys() {
		List<String> ret = new ArrayList<String>();
		// Same matching as getSupportedLocales, but the full keys are returned.
		Set<String> keys = metaData.keySet();
		Locale mylocale = baseLocale;
		if (currentLocale != null) {
			mylocale = currentLocale;
		}
		String base = mylocale.toLanguageTag();
		String regEx = ".*\\." + base + "$";
		for (String key : keys) {
			if (key.matches(regEx)) {
				ret.add(key);
			}
		}

		return ret;
	}

	/**
	 * Return the selected Locale.
	 * 
	 * @return
	 */
	public static Locale getSelectedLocale() {
		return currentLocale;
	}

	/**
	 * Using the preferred Locale to init the internal preferred Locale. If the
	 * preferred Locale is not supported, it will find the JVM default Locale.
	 * If the default Locale is not supported neither, the base Locale will be
	 * used. If the preferred Locale does not equal to the previous settings,
	 * the message file and image file will be reload. Before this method is
	 * call, base locale needs to be set.
	 * 
	 * @param preferred
	 */
	public static void initLocale(Locale preferred) {
		Locale beforeChange = currentLocale;
		// Resetting to the base locale first has two effects. isSupportedLocale matches meta keys
		// against the base locale tag, and the base locale remains when neither the preferred nor
		// the JVM default locale is supported.
		currentLocale = baseLocale;

		if (preferred == null) {
			if (isSupportedLocale(Locale.getDefault())) {
				currentLocale = Locale.getDefault();
			}
		} else {
			if (isSupportedLocale(preferred)) {
				currentLocale = preferred;
			} else if (isSupportedLocale(Locale.getDefault())) {
				currentLocale = Locale.getDefault();
			}
		}

		// beforeChange is null on the first call, so the bundles are always loaded then. Later
		// calls reload only when the locale actually changes.
		if (!currentLocale.equals(beforeChange)) {
			reload();
		}

	}

	public static void setLocale(Locale locale) {
		IWSProperties prop = IWSProperties.getInstance();
		// Only stores the tag under userLocale; the locale in use is unchanged until initLocale
		// runs again. A null locale throws NullPointerException.
		String tag = locale.toLanguageTag();
		prop.setAppProperty("userLocale", tag);
	}

	/**
	 * Get the text resource by key based on the selected locale file. If this
	 * resource is not found, the one from base locale file will be used. If it
	 * is not found there either, the key itself is returned.
	 * 
	 * @param key
	 * @return
	 */
	public static String getString(String key) {
		return replaceWithMsgBaseIfEmpty(key);
	}

	/**
	 * Get the meta text resource by key base on locale neutral.
	 * 
	 * @param key
	 * @return
	 * @throws MissingResourceException
	 */
	public static String getMetaString(String key) {
		// No fallback here: a missing key throws MissingResourceException.
		return metaData.getString(key);
	}

	/**
	 * Get the text resource by key based on the selected locale file. If this
	 * resource is not found, the one from base locale file will be used.
	 * 
	 * @param key
	 * @param args
	 * @return
	 */
	public static String getString(String key, Object... args) {
		// MessageFormat rules apply to the looked-up text: "{0} items" with 3 gives "3 items", and
		// single quotes in the text act as quoting.
		return MessageFormat.format(getString(key), args);
	}

	/**
	 * Return the URL of the image file for the given key.
	 * 
	 * @param key
	 * @return
	 */
	public static URL getImage(String key) {
		// The path is never null, since an unknown key is used as the file name. url stays null
		// only if the conversion fails.
		String value = getImagePath(key);
		// TODO: Need to check if there is image under current locale or default
		File file = new File(value);
		URL url = null;
		try {
			url = file.toURI().toURL();
		} catch (MalformedURLException e) {
			logger.error("", e);
		}

		return url;
	}

	/**
	 * Return the file path of the image for the given key.
	 * 
	 * @param key
	 * @return
	 */
	public static String getImagePath(String key) {
		return replaceWithImageBaseIfEmpty(key);
	}

	/**
	 * Return a date String in the short date and time format of the current
	 * locale
	 * 
	 * @param date
	 * @return
	 */
	public static String fromatedDateTime(final Date date) {
		// Built once with the locale current at first use and reused after that; a later locale
		// change does not rebuild it.
		if (dateFormater == null) {
			dateFormater = DateFormat.getDateTimeInstance(
					DateFormat.SHORT, DateFormat.SHORT,
					currentLocale);
		}
		return dateFormater.format(date);
	}

	public static String fromatedDateTime(Date date, int dateStyle,
			int timeStyle) {
		// A new formatter on every call, so the given styles and the current locale always apply.
		DateFormat dateFormater = DateFormat.getDateTimeInstance(
				dateStyle, timeStyle, currentLocale);
		return dateFormater.format(date);
	}

	/**
	 * Return a number String in the integer format of the current locale
	 * 
	 * @param number
	 * @return
	 */
	public static String formatedNumber(final long number) {
		if (numberFormater == null) {
			numberFormater = NumberFormat.getIntegerInstance(currentLocale);
		}
		return numberFormater.format(number);
	}

	/**
	 * Return the base Locale
	 * 
	 * @return
	 */
	public static Locale getBaseLocale() {
		return baseLocale;
	}

	/**
	 * Load the meta data file from the locale neutral resource directory, using
	 * the root locale.
	 * 
	 * @throws MissingResourceException
	 */

	private static void loadMetaData() {

		SysResourceManager.getInstance();
		// new Locale("") is the root locale. A null locale builds the loader on the locale-neutral
		// resource directory.
		metaData = ResourceBundle.getBundle(META_PROPERTY_FILE, new Locale(""),
				buildClassLorderByLocale(null), new UTF8Control());

	}

	/**
	 * Set the base Locale from the meta data file.
	 */
	private static void setBaseLocale() {
		// Without base.locale, the JVM default locale becomes the base.
		String localeStr = metaData.containsKey(KEY_BASE_LOCALE) ? metaData
				.getString(KEY_BASE_LOCALE) : null;
		if (localeStr == null) {
			logger.error("Base locale is not found in the meta data file Default locale will be used as base:"
					+ Locale.getDefault().toString());
			baseLocale = Locale.getDefault();
		} else {
			baseLocale = Locale.forLanguageTag(localeStr);
		}
	}

	/**
	 * Build a class loader on the resource directory of the given locale, or
	 * the locale neutral resource directory if the locale is null.
	 * 
	 * @param locale
	 * @return
	 */
	private static URLClassLoader buildClassLorderByLocale(Locale locale) {
		SysResourceManager sysRes = SysResourceManager.getInstance();
		String localeStr = (locale == null) ? "" : locale.toLanguageTag();
		StringBuilder sb = new StringBuilder();
		// The path is the resources path, the tag and a separator; a resources path "/app/res/"
		// and en-US give "/app/res/en-US/". The trailing separator makes URLClassLoader treat the
		// URL as a directory, not a jar.
		sb.append(sysRes.getResourcesPath()).append(localeStr);
		sb.append(sysRes.FILE_SEPERATOR);

		File file = new File(sb.toString());
		URL url = null;
		try {
			url = file.toURI().toURL();
		} catch (MalformedURLException e) {
			logger.error("", e);
		}
		URLClassLoader classLorder = new URLClassLoader(new URL[] { url });

		return classLorder;
	}

	private static boolean isSupportedLocale(Locale locale) {

		if (locale == null) {
			return false;
		}

		boolean ret = false;
		List<Locale> list = getSupportedLocales();
		for (Locale l : list) {

			// Exact match only: en does not match en-US.
			if (l.equals(locale)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Reload the message and image resource bundle
	 */
	private static void reload() {

		// Each locale has its own directory, so the loader decides whose files are read. Images
		// use the default Control and messages use UTF8Control.
		URLClassLoader classLoader = buildClassLorderByLocale(currentLocale);

		// Load the resource bundle for image
		imageRb = ResourceBundle.getBundle(IMAGE_PROPERTY_FILE, currentLocale,
				classLoader);

		// Load the resource bundle for UI messages, using UTF8 encoding.
		messageRb = ResourceBundle.getBundle(MESSAGE_PROPERTY_FILE,
				currentLocale, classLoader, new UTF8Control());
	}

	/**
	 * Find the value by key. If the key can not be found in the resource bundle
	 * of the current locale, the one from base locale will be used. If it is
	 * not found there either, the key itself is returned.
	 * 
	 * @param key
	 * @return
	 */
	private static String replaceWithMsgBaseIfEmpty(String key) {

		String ret = null;

		try {
			ret = messageRb.getString(key);
		} catch (MissingResourceException e) {
			try {
				// If the base bundle itself cannot be loaded, getMsgBaseRb throws
				// MissingResourceException, and the inner catch turns that into returning the key
				// too.
				ret = getMsgBaseRb().getString(key);
			} catch (MissingResourceException ie) {
				ret = key;
			}
		}

		return ret;
	}

	/**
	 * Return the message resource bundle of the base locale, loading it on
	 * first use.
	 * 
	 * @return
	 * @throws MissingResourceException
	 */
	private static ResourceBundle getMsgBaseRb() {

		// Loaded on first use and then kept for every later lookup.
		if (msgBaseRb == null) {
			URLClassLoader classLoader = buildClassLorderByLocale(baseLocale);

			// Load the resource bundle for messages using base locale.
			// using UTF8 encoding.
			msgBaseRb = ResourceBundle.getBundle(MESSAGE_PROPERTY_FILE,
					baseLocale, classLoader, new UTF8Control());
		}

		return msgBaseRb;
	}

	/**
	 * Find the image file name by key and return its full path under the
	 * resource directory of the locale it was found for. Falls back to the
	 * base locale, and to the key itself if it is not found there either.
	 * 
	 * @param key
	 * @return
	 */
	private static String replaceWithImageBaseIfEmpty(String key) {

		String value = null;
		Locale localeUsed = currentLocale;
		try {
			value = imageRb.getString(key);
		} catch (MissingResourceException e) {
			try {
				value = getImageBaseRb().getString(key);
			} catch (MissingResourceException ie) {
				value = key;
			} finally {
				// Runs even when falling back to the key, so an unknown key is resolved as a file
				// name in the base locale directory.
				localeUsed = baseLocale;
			}
		}

		SysResourceManager sysRes = SysResourceManager.getInstance();
		// A null locale points the path at the locale-neutral directory. For example, "logo.png"
		// found under en-US gives resources path + "en-US" + separator + "logo.png".
		String localeStr = (localeUsed == null) ? "" : localeUsed
				.toLanguageTag();
		StringBuilder sb = new StringBuilder();
		sb.append(sysRes.getResourcesPath()).append(localeStr);
		sb.append(sysRes.FILE_SEPERATOR);
		sb.append(value);

		return sb.toString();
	}

	private static ResourceBundle getImageBaseRb() {

		if (imageBaseRb == null) {
			URLClassLoader classLoader = buildClassLorderByLocale(baseLocale);

			// Load the resource bundle for images using base locale.
			imageBaseRb = ResourceBundle.getBundle(IMAGE_PROPERTY_FILE,
					baseLocale, classLoader);
		}

		return imageBaseRb;
	}

	private static void initLocal() {
		Properties prop = GuiUtils.loadPropertyFromFile();
		// When userLocale is absent, preferred stays null, so initLocale picks the JVM default or
		// the base locale.
		String languageTag = prop.getProperty("userLocale");
		Locale preferred = null;
		if (languageTag != null) {
			preferred = Locale.forLanguageTag(languageTag);
		}
		I18NUtils.initLocale(preferred);
	}

	private static class UTF8Control extends ResourceBundle.Control {
		@Override
		public ResourceBundle newBundle(String baseName, Locale locale,
				String format, ClassLoader loader, boolean reload)
				throws IllegalAccessException, InstantiationException,
				IOException {
			// Loads the locale neutral properties file, read as UTF-8.
			String bundleName = toBundleName(baseName, Locale.ROOT);
			// The name is always built for the root locale, so every candidate locale reads the
			// same unsuffixed file. Which language is read depends only on the loader's directory.
			String resourceName = toResourceName(bundleName, "properties");
			ResourceBundle bundle = null;
			InputStream stream = null;
			// On reload, caching is turned off so that an edited file is read afresh.
			if (reload) {
				URL url = loader.getResource(resourceName);
				if (url != null) {
					URLConnection connection = url.openConnection();
					if (connection != null) {
						connection.setUseCaches(false);
						stream = connection.getInputStream();
					}
				}
			} else {
				stream = loader.getResourceAsStream(resourceName);
			}
			// Returning null when the file is absent lets ResourceBundle.getBundle try other
			// candidates or throw MissingResourceException.
			if (stream != null) {
				try {
					bundle = new PropertyResourceBundle(new InputStreamReader(
							stream, "UTF-8"));
				} finally {
					stream.close();
				}
			}
			return bundle;
		}
	}
}
