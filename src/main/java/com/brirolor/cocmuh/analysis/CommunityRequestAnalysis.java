/*
 * Fetches every community from the cloud SOAP service through the SearchAllCommunity operation,
 * which takes no parameters. parseSoapResult checks the isOk flag and then builds one
 * CommunityInfo for each child of the reply's tag element. A failed call ends in an ERROR_SOAP
 * exception rather than a result.
 */
package com.brirolor.cocmuh.analysis;

import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocassistlib.solly.SolleyException;
import com.brirolor.cocassistlib.solly.util.SoapRequest;
import com.brirolor.cocassistlib.util.COCConfig;
import com.brirolor.cocmuh.model.CommunityInfo;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 社区请求解析
 */
public class CommunityRequestAnalysis extends SoapRequest<List<CommunityInfo>> {
    private static final String METHODNAME = "SearchAllCommunity";
    /**
     * Service path appended to the fixed host in the constructor; each request class in this
     * package declares its own copy.
     */
    private static final String ACTION = "webservice/TCCloudWebService.asmx";

    public CommunityRequestAnalysis(Response.Listener<List<CommunityInfo>> listener,
                                    Response.ErrorListener errorListener) {
        super("http://cloud.vendor.example/" + ACTION, COCConfig.NAME_SPACE, METHODNAME, listener, errorListener);
    }

    @Override
    public List<CommunityInfo> parseSoapResult(SoapObject object) throws SolleyException {
        boolean isOk = Boolean.parseBoolean(object.getPropertySafelyAsString("isOk"));
        // Only a case-insensitive "true" counts as success; anything else, including an absent
        // flag, throws with the server's message.
        if (!isOk) {
            String message = object.getPropertySafelyAsString("message");
            throw new SolleyException(SolleyException.ErrorEnum.ERROR_SOAP, message);
        } else {
            List<CommunityInfo> list;
            SoapObject o = (SoapObject) object.getProperty("tag");
            // A null tag means no data and yields null. An empty tag still yields an empty list.
            if (o == null) {
                list = null;
            } else {
                list = new ArrayList<CommunityInfo>();
                for (int i = 0; i < o.getPropertyCount(); i++) {
                    // Every child must be a complex SoapObject; the cast fails on a primitive
                    // child.
                    CommunityInfo info = new CommunityInfo((SoapObject) o.getProperty(i));
                    list.add(info);
                }
            }
            return list;
        }
    }
}
