// Stand-in for the location helper library's PositionEntity (apis.amap.com.usingcar.lib, not served):
// one position fix handed to OnLocationGetListener.
package apis.amap.com.usingcar.lib;

public class PositionEntity {
    public double latitue;
    public double longitude;
}
