/*
 * Tree leaf for one endpoint, holding its URI, up/down flag, status and the links that tie it to
 * patches. PatchNode.addPatchEndPointLink creates a PatchEndPointLink and registers it here
 * through addLink, and deletePatchEndPointLink removes it through deleteLink, so this link list
 * stays in step with the patch-side lists. Each node also owns a lazily built JLabel that is used
 * to draw it.
 */
package net.rendara.ims.client.iws.model.node;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.tree.DefaultTreeCellRenderer;

import net.rendara.ims.client.iws.common.IwsConstant;
import net.rendara.ims.client.iws.common.IwsUri;
import net.rendara.ims.common.events.EndPointStatus;

public class EndPointNode extends Node implements IwsConstant {

	protected boolean isUp = false;
	protected IwsUri iwsUri = null;
	protected EndPointStatus endPointStatus;
	/**
	 * Guarded by its own monitor in addLink, deleteLink and getPatchList, so callers walking the
	 * list returned by getPatchEndPointLinks should lock it the same way.
	 */
	protected ArrayList<PatchEndPointLink> patchEndPtLinks = null;
	DefaultTreeCellRenderer renderer;
	private Component renderedComponent = null;

	public EndPointNode(String alias, String name, IwsUri uri,
			boolean isUpStatus) {
		super(alias, name);
		this.isUp = isUpStatus;
		this.iwsUri = uri;
		patchEndPtLinks = new ArrayList<PatchEndPointLink>();
		renderedComponent = getRenderedComponent();
	}

	public EndPointNode(String alias, String name, IwsUri uri) {
		super(alias, name);
		this.iwsUri = uri;
		patchEndPtLinks = new ArrayList<PatchEndPointLink>();
		renderedComponent = getRenderedComponent();
	}

	/**
	 * Only alias, name and id come from the given node, and patchEndPtLinks stays null here until
	 * deepCopy assigns it.
	 */
	public EndPointNode(Node node) {
		super(node);
		renderedComponent = getRenderedComponent();
	}

	/**
	 * copyChildren is ignored because endpoints have no children here. The fresh JLabel built by
	 * the copy constructor is replaced in deepCopy, and endPointStatus and renderer are not
	 * carried over.
	 */
	public Node deepCopy(boolean copyChildren) {
		EndPointNode copyNode = new EndPointNode(this);
		deepCopy(copyNode, this);
		return copyNode;
	}

	/**
	 * The copy shares the URI, the link list and the rendered component with the source, so a link
	 * added or removed through either node shows in both.
	 */
	protected void deepCopy(EndPointNode target, EndPointNode source) {
		target.isUp = source.isUp;
		target.iwsUri = source.iwsUri;
		target.patchEndPtLinks = patchEndPtLinks; // link list is shared, not copied
		target.renderedComponent = source.renderedComponent;
	}

	public EndPointStatus getEndPointStatus() {
		return this.endPointStatus;
	}

	protected void addLink(PatchEndPointLink link) {
		synchronized (this.patchEndPtLinks) {
			this.patchEndPtLinks.add(link);
		}
	}

	protected void deleteLink(PatchEndPointLink link) {
		synchronized (this.patchEndPtLinks) {
			this.patchEndPtLinks.remove(link);
		}
	}

	public List<PatchEndPointLink> getPatchEndPointLinks() {
		return patchEndPtLinks;
	}

	public void setIsUpStatus(boolean isUpStatus) {
		this.isUp = isUpStatus;
	}

	public boolean getIsUpStatus() {
		return isUp;
	}

	public IwsUri getUri() {
		return iwsUri;
	}

	public void setUri(IwsUri uri) {
		this.iwsUri = uri;
	}

	// DEFINE ACTION FOR WHEN NODE IS SELECTED
	public void selected() {
	}

	public void setRenderer(DefaultTreeCellRenderer renderer) {
		this.renderer = renderer;
	}

	public DefaultTreeCellRenderer getRenderer() {
		return renderer;
	}

	// Combines two icons horizontally
	public static ImageIcon combineIcons(ImageIcon icon1, ImageIcon icon2) {
		// Returns null if either icon or its image is missing. For example, icon2 at 16x16 and
		// icon1 at 10x8 give a 26x16 canvas, with icon2 drawn at (0,0) and icon1 drawn at (16,4),
		// centred vertically against icon2.
		if (icon1 == null || icon2 == null)
			return null;

		Image img1 = icon1.getImage();
		Image img2 = icon2.getImage();

		if (img1 == null || img2 == null)
			return null;

		int width1 = icon1.getIconWidth();
		int height1 = icon1.getIconHeight();
		int width2 = icon2.getIconWidth();
		int height2 = icon2.getIconHeight();

		int doubleWidth = width1 + width2;

		BufferedImage bimage = new BufferedImage(doubleWidth, Math.max(height1,
				height2), BufferedImage.TYPE_INT_ARGB);
		Graphics2D bimageContext = bimage.createGraphics();
		bimageContext.drawImage(img2, 0, 0, null);
		bimageContext.drawImage(img1, icon2.getIconWidth(), (icon2
				.getIconHeight() - icon1.getIconHeight()) / 2, null);

		ImageIcon combinedIcon = new ImageIcon(bimage);
		combinedIcon.setDescription("WithLock");
		return combinedIcon;
	}

	public void setEndPointStatus(EndPointStatus endPointStatus) {
		this.endPointStatus = endPointStatus;
	}

	/**
	 * The label is built once and then reused, so every render of this node returns the same label
	 * object, and the constructors call this method to set the field.
	 */
	public Component getRenderedComponent() {
		if (renderedComponent == null) {
			renderedComponent = new JLabel();
			renderedComponent.setPreferredSize(new Dimension(600, 25));
		}
		return renderedComponent;
	}

	/**
	 * Returns a fresh list that callers may change. It holds one URI per link in link order, so a
	 * patch that is linked twice appears twice.
	 */
	public List<IwsUri> getPatchList()
	{
		List<IwsUri> list = new ArrayList<IwsUri>();
		synchronized(this.patchEndPtLinks)
		{
			for(PatchEndPointLink link : this.patchEndPtLinks)
			{
				list.add(link.getPatch().getPatchUri());
			}
		}
		return list;
	}

}
