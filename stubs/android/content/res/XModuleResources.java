/*
 * Stand-in for the Xposed framework's XModuleResources: the resources of an APK that a module opens
 * by its path, from which it forwards entries to another package's XResources.
 */
package android.content.res;

public class XModuleResources extends Resources {
	private XModuleResources(AssetManager assets, XResources origRes) {
		super(assets, origRes.getDisplayMetrics(), origRes.getConfiguration());
	}

	public static XModuleResources createInstance(String path, XResources origRes) {
		AssetManager assets = new AssetManager();
		assets.addAssetPath(path);
		return new XModuleResources(assets, origRes);
	}

	public XResForwarder fwd(int id) {
		return new XResForwarder(this, id);
	}
}
