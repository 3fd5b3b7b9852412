/*
 * Walks the building and unit hierarchy of a community. One class serves both the top level, keyed
 * by community ID, and each next level, keyed by the parent's ID. Both paths parse the reply's tag
 * children into RoomInCommunity objects.
 */
package com.brirolor.cocmuh.analysis;

import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocassistlib.solly.SolleyException;
import com.brirolor.cocassistlib.solly.util.SoapRequest;
import com.brirolor.cocassistlib.util.COCConfig;
import com.brirolor.cocmuh.model.RoomInCommunity;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 区域楼栋单元号
 * 根据社区ID获取楼栋单元
 * 或根据上一级楼栋ID获得楼栋单元
 */
public class RoomInCRequestAnalysis extends SoapRequest<List<RoomInCommunity>> {
    // 方法名
    private static final String TOP_METHODNAME = "GetTopRoom";
    private static final String NEXT_METHODNAME = "GetNextRoom";
    /**
     * Shared service path; both operations use the same endpoint and differ only in method name
     * and parameter.
     */
    private static final String ACTION = "webservice/TCCloudWebService.asmx";

    /**
     * isTop picks the operation and the parameter name together: true sends GetTopRoom with
     * co_autoid, false sends GetNextRoom with rbc_autoid. requestId is sent unchanged either way.
     */
    public RoomInCRequestAnalysis(String requestId, boolean isTop,
                                  Response.Listener<List<RoomInCommunity>> listener,
                                  Response.ErrorListener errorListener) {
        super("http://cloud.vendor.example/" + ACTION, COCConfig.NAME_SPACE, isTop ? TOP_METHODNAME : NEXT_METHODNAME, listener, errorListener);
        if (isTop) {
            setRequestParams("co_autoid", requestId);
        } else {
            setRequestParams("rbc_autoid", requestId);
        }
    }

    @Override
    public List<RoomInCommunity> parseSoapResult(SoapObject object) throws SolleyException {
        boolean isOk = Boolean.parseBoolean(object.getPropertySafelyAsString("isOk"));
        // Only a case-insensitive "true" isOk passes; otherwise ERROR_SOAP is thrown with the
        // server's message.
        if (!isOk) {
            String message = object.getPropertySafelyAsString("message");
            throw new SolleyException(SolleyException.ErrorEnum.ERROR_SOAP, message);
        } else {
            List<RoomInCommunity> list;
            SoapObject o = (SoapObject) object.getProperty("tag");
            // A null tag yields null. A level with no entries yields an empty list.
            if (o == null) {
                list = null;
            } else {
                list = new ArrayList<RoomInCommunity>();
                for (int i = 0; i < o.getPropertyCount(); i++) {
                    // Each child is cast to SoapObject and parsed in reply order.
                    RoomInCommunity info = new RoomInCommunity((SoapObject) o.getProperty(i));
                    list.add(info);
                }
            }
            return list;
        }
    }
}
