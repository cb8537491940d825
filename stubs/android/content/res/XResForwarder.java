/* Stand-in for the Xposed framework's XResForwarder: a resource of another Resources, by its id. */
package android.content.res;

public class XResForwarder {
	private final Resources resources;
	private final int id;

	public XResForwarder(Resources resources, int id) {
		this.resources = resources;
		this.id = id;
	}

	public Resources getResources() {
		return resources;
	}

	public int getId() {
		return id;
	}
}
