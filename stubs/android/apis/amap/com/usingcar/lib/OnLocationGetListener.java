// Stand-in for the location helper library's OnLocationGetListener (apis.amap.com.usingcar.lib, not served):
// receives the fixes LocationTask obtains.
package apis.amap.com.usingcar.lib;

public interface OnLocationGetListener {
    void onLocationGet(PositionEntity entity);

    void onRegecodeGet(PositionEntity entity);
}
