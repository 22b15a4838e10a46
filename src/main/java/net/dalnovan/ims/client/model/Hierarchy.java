package net.dalnovan.ims.client.model;

/**
 * One level of an endpoint's agency hierarchy (Level1 = country, Level2,
 * Level3, Label). The unique name joins the names of all levels above and
 * this one, so that equal names under different parents stay apart.
 */
public class Hierarchy {
	private String uniqueName;
	private String displayName;
	private int level;

	public String getUniqueName() {
		return uniqueName;
	}

	public void setUniqueName(String uniqueName) {
		this.uniqueName = uniqueName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Hierarchy)) {
			return false;
		}
		Hierarchy other = (Hierarchy) obj;
		return level == other.level && (uniqueName == null ? other.uniqueName == null : uniqueName.equals(other.uniqueName));
	}

	@Override
	public int hashCode() {
		return uniqueName == null ? level : uniqueName.hashCode() * 31 + level;
	}
}
