/*
 * JAXB model of a clientProvisioning XML response. Unmarshalling fills the "iws" element into
 * Wrapper through its annotated setters, and the "client-config" element into ConfigCollection.
 * CSLoginInfo then exposes Wrapper's values through flat getters, so each of those getters throws
 * NullPointerException when no iws element was present.
 */
package net.dalnovan.ims.client.common.httpclient.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Data Model is the response for provisioning.
 * 
 * IWS generates xml response which contains all provisioning data needed to log
 * in a CS.
 */

@XmlRootElement(name = "clientProvisioning")
public class CSLoginInfo {
	@XmlElement(name = "iws", type = Wrapper.class)
	private Wrapper wrapper;

	@XmlElement(name = "client-config", type = ConfigCollection.class)
	private ConfigCollection configSet;

	public CSLoginInfo() {
	}

	public void setConfigs(ConfigCollection configs) {
		this.configSet = configs;
	}

	public void setWrapper(Wrapper iws) {
		this.wrapper = iws;
	}

	public String getIVNIC() {
		return this.wrapper.ivnicName;
	}

	public String getHost() {
		return this.wrapper.host;
	}

	/**
	 * A missing port element leaves the int at its default of 0, not null.
	 */
	public int getPort() {
		return this.wrapper.port;
	}

	public String getLoginName() {
		return this.wrapper.loginName;
	}

	public String getIp() {
		return this.wrapper.ip;
	}

	public String getPass() {
		return this.wrapper.pass;
	}

	public List<Config> getConfigs() {
		// Returns null rather than an empty list when no client-config element was unmarshalled.
		return (configSet != null) ? configSet.getConfigs() : null;
	}

	public static class Config {

		private String key;
		private String value;

		/**
		 * Key and value have no annotations, so JAXB's default access maps them through these
		 * public getter/setter pairs as child elements.
		 */
		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	static class Wrapper {
		private String host;
		private int port;
		private String loginName;
		private String pass;
		private String ivnicName;
		private String ip;

		public Wrapper() {
		}

		@XmlElement
		protected void setIp(String ip) {
			this.ip = ip;
		}

		@XmlElement
		protected void setHost(String host) {
			this.host = host;
		}

		@XmlElement
		protected void setPort(int port) {
			this.port = port;
		}

		/**
		 * These element names differ from the field names, for example "username" fills loginName.
		 */
		@XmlElement(name = "username")
		protected void setLoginName(String loginName) {
			this.loginName = loginName;
		}

		@XmlElement(name = "password")
		protected void setPass(String pass) {
			this.pass = pass;
		}

		@XmlElement(name = "ivnic")
		protected void setIvnic(String ivnicName) {
			this.ivnicName = ivnicName;
		}

	}

	static class ConfigCollection {
		/**
		 * Both element names go into one Config list in document order, and which name an entry
		 * came from is not kept.
		 */
		@XmlElements({
				@XmlElement(name = "atCommandMode", type = Config.class),
				@XmlElement(name = "atTeamMode", type = Config.class) })
		List<Config> properties;

		public List<Config> getConfigs() {
			return properties;
		}

		public void setConfigs(List<Config> configs) {
			properties = configs;
		}
	}
}
