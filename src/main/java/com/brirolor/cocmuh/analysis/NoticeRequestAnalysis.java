/*
 * Fetches a page of community notices through SearchT_CommunityAffiche_Content_Coid. The
 * constructor signs with Cur_Sign and sends the house, page start and page size. parseSoapResult
 * checks isOk, then builds one Notice for each child of tag, the same Notice type the detail
 * request returns.
 */
package com.brirolor.cocmuh.analysis;

import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocassistlib.solly.SolleyException;
import com.brirolor.cocassistlib.solly.util.SoapRequest;
import com.brirolor.cocassistlib.util.COCConfig;
import com.brirolor.cocmuh.model.Notice;
import com.brirolor.cocmuh.util.DLog;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 公告请求解析
 * SearchT_CommunityAffiche_Content_Coid
 * 分页获取公告
 */
public class NoticeRequestAnalysis extends SoapRequest<List<Notice>> {
    private static final String METHOD_NAME = "SearchT_CommunityAffiche_Content_Coid";
    private static final String ACTION = "webservice/TCCloudWebService.asmx";

    /**
     * tccAccount is sent under the HouseID parameter name.
     */
    public NoticeRequestAnalysis(String Cur_Sign, String tccAccount, int curIndex, int count,
                                 Response.Listener<List<Notice>> listener,
                                 Response.ErrorListener errorListener) {
        super("http://cloud.vendor.example/" + ACTION, COCConfig.NAME_SPACE, METHOD_NAME, listener, errorListener);
        setRequestSign(Cur_Sign);
        setRequestParams("Cur_Sign", Cur_Sign);
        setRequestParams("HouseID", tccAccount);
        // The paging ints are sent as decimal strings; curIndex 20 with count 10 sends "20" and
        // "10". Whether index counts rows or pages is up to the service.
        setRequestParams("index", String.valueOf(curIndex));
        setRequestParams("count", String.valueOf(count));
    }

    @Override
    public List<Notice> parseSoapResult(SoapObject object) throws SolleyException {
        List<Notice> result;
        boolean isOk = Boolean.parseBoolean(object.getPropertySafelyAsString("isOk"));
        // A missing or non-"true" isOk throws rather than returning an empty page.
        if (!isOk) {
            String message = object.getPropertySafelyAsString("message");
            throw new SolleyException(SolleyException.ErrorEnum.ERROR_SOAP, message);
        } else {
            // A reply with no tag element yields null, not an empty list.
            if (!object.hasProperty("tag")) {
                result = null;
            } else {
                SoapObject obj = (SoapObject) object.getProperty("tag");
                // A present but null tag also yields null and is logged, so callers cannot tell it
                // apart from a missing tag.
                if (obj != null) {
                    result = new ArrayList<Notice>();
                    for (int i = 0; i < obj.getPropertyCount(); i++) {
                        // Children are read in index order, so the notices keep the server's
                        // ordering within the page.
                        Notice bulletinInfo = new Notice((SoapObject) obj.getProperty(i));
                        result.add(bulletinInfo);
                    }
                } else {
                    result = null;
                    DLog.d(METHOD_NAME, "tag is null");
                }
            }
            return result;
        }
    }


}
