/*
 * Fetches every area from the cloud SOAP service and turns the reply into a list of AreaInfo
 * objects. The constructor fixes the endpoint, the namespace and the SearchAllArea operation, and
 * sends no parameters. When the base SoapRequest receives a reply, it passes the reply object to
 * parseSoapResult, which either throws or builds the list.
 */
package com.brirolor.cocmuh.analysis;

import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocassistlib.solly.SolleyException;
import com.brirolor.cocassistlib.solly.util.SoapRequest;
import com.brirolor.cocassistlib.util.COCConfig;
import com.brirolor.cocmuh.model.AreaInfo;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 地区请求解析
 */
public class AreaRequestAnalysis extends SoapRequest<List<AreaInfo>> {
    // 方法名
    private static final String METHODNAME = "SearchAllArea";
    /**
     * Relative path of the web service. The constructor appends it to the host, so it must not
     * start with a slash.
     */
    private static final String ACTION = "webservice/TCCloudWebService.asmx";

    public AreaRequestAnalysis(Response.Listener<List<AreaInfo>> listener,
                               Response.ErrorListener errorListener) {
        super("http://cloud.vendor.example/" + ACTION, COCConfig.NAME_SPACE, METHODNAME, listener, errorListener);
    }

    @Override
    public List<AreaInfo> parseSoapResult(SoapObject object) throws SolleyException {
        // 请求是否成功,true为请求结果，否则为异常信息
        boolean isOk = Boolean.parseBoolean(object.getPropertySafelyAsString("isOk"));
        // Boolean.parseBoolean is true only for "true" in any letter case, so a missing or odd
        // isOk value also lands here and becomes an ERROR_SOAP exception carrying the server's
        // message.
        if (!isOk) {
            String message = object.getPropertySafelyAsString("message");
            throw new SolleyException(SolleyException.ErrorEnum.ERROR_SOAP, message);
        } else {
            List<AreaInfo> list;
            SoapObject o = (SoapObject) object.getProperty("tag");
            // A null tag gives null, not an empty list, so callers must check for null. A tag with
            // no children gives an empty list.
            if (o == null) {
                list = null;
            } else {
                list = new ArrayList<AreaInfo>();
                for (int i = 0; i < o.getPropertyCount(); i++) {
                    // Each child is cast to SoapObject and handed to AreaInfo, so the list keeps
                    // the reply's order; a tag with three children gives three entries.
                    AreaInfo info = new AreaInfo((SoapObject) o.getProperty(i));
                    list.add(info);
                }
            }
            return list;
        }
    }
}
