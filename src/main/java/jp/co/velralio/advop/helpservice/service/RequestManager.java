/*
 * Queries the device's copy, scanner, fax and printer units and its description over REST, and
 * asks a given relay server for content info and reachability. Each public method builds its own
 * context, client and request, so nothing is shared between calls and they can be made in any
 * order. Every failure collapses into a plain result: the unit and device queries return null on
 * an exception or a missing body, and the connection check returns false. Callers therefore cannot
 * tell a failed request from an empty answer.
 */
package jp.co.velralio.advop.helpservice.service;

import jp.co.velralio.advop.helpservice.common.Log;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.DeviceProperty;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetDeviceInfoResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.server.RelayServer;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.copy.Copy;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.copy.GetCopyStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Fax;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetFaxStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.printer.GetPrinterStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.printer.Printer;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetScannerStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Scanner;

/**
 * HTTPリクエストマネージャ
 */
public class RequestManager {
    /**
     * Log tag used only by the two relay-server methods; the device-unit methods print stack
     * traces instead.
     */
    private static final String TAG = "RMgr";

    /**
     * Asks the device for its description through a default REST context. An exception, a null
     * response, a null body or a null description all end in the same null return, so callers must
     * null-check.
     */
    public GetDeviceInfoResponseBody.DeviceDescription getDeviceInfo() {
        BasicRestContext rest = new BasicRestContext();
        DeviceProperty deviceProperty = new DeviceProperty(rest);
        Request devReq = new Request();
        Response<GetDeviceInfoResponseBody> devInfo = null;
        try {
            devInfo = deviceProperty.getDeviceInfo(devReq);
        } catch(Exception e){
            e.printStackTrace();
        }
        if (devInfo != null) {
            GetDeviceInfoResponseBody body = devInfo.getBody();
            if(body != null){
                GetDeviceInfoResponseBody.DeviceDescription deviceDescription = body.getDeviceDescription();
                if (deviceDescription != null){
                    return deviceDescription;
                }
            }
        }
        return null;
    }

    /**
     * コピーユニットからステータスとエラー情報を取得する
     * @return エラーレベル (FATAL_ERROR, ERROR, WARNING, NONE)
     */
    public String getCopyOccuredErrorLevel() {
        // A fresh context and Copy client are built on every call; nothing is reused between
        // calls.
        BasicRestContext rest = new BasicRestContext();
        Copy copy = new Copy(rest);
        Request req = new Request();
        Response<GetCopyStatusResponseBody> copyStatus = null;
        try {
            copyStatus = copy.getCopyStatus(req);
        } catch(Exception e){
            e.printStackTrace();
        }
        if(copyStatus != null){
            GetCopyStatusResponseBody body = copyStatus.getBody();
            if(body != null){
                // A null return covers a failed request, a missing response and a missing body
                // alike; the listed level values come from the body, not from this method.
                return body.getOccuredErrorLevel();
            }
        }
        return null;
    }

    /**
     * スキャナーユニットからステータスとエラー情報を取得する
     * @return エラーレベル (FATAL_ERROR, ERROR, WARNING, NONE)
     */
    public String getScannerOccuredErrorLevel() {
        // Same request, catch and null-check pattern as the copy query, aimed at the scanner unit.
        BasicRestContext rest = new BasicRestContext();
        Scanner scanner = new Scanner(rest);
        Request req = new Request();
        Response<GetScannerStatusResponseBody> scanStatus = null;
        try {
            scanStatus = scanner.getScannerStatus(req);
        } catch(Exception e){
            e.printStackTrace();
        }
        if(scanStatus != null){
            GetScannerStatusResponseBody body = scanStatus.getBody();
            if(body != null){
                return body.getOccuredErrorLevel();
            }
        }
        return null;
    }

    /**
     * FAXユニットからステータスとエラー情報を取得する
     * @return エラーレベル (FATAL_ERROR, ERROR, WARNING, NONE)
     */
    public String getFaxOccuredErrorLevel() {
        // Same pattern again, for the fax unit.
        BasicRestContext rest = new BasicRestContext();
        Fax fax = new Fax(rest);
        Request req = new Request();
        Response<GetFaxStatusResponseBody> faxStatus = null;
        try {
            faxStatus = fax.getFaxStatus(req);
        } catch(Exception e){
            e.printStackTrace();
        }
        if(faxStatus != null){
            GetFaxStatusResponseBody body = faxStatus.getBody();
            if(body != null){
                return body.getOccuredErrorLevel();
            }
        }
        return null;
    }

    /**
     * プリンターユニットからステータスとエラー情報を取得する
     * @return エラーレベル (FATAL_ERROR, ERROR, WARNING, NONE)
     */
    public String getPrinterOccuredErrorLevel() {
        // Same pattern again, for the printer unit.
        BasicRestContext rest = new BasicRestContext();
        Printer printer = new Printer(rest);
        Request req = new Request();
        Response<GetPrinterStatusResponseBody> printerStatus = null;
        try {
            printerStatus = printer.getPrinterStatus(req);
        } catch(Exception e){
            e.printStackTrace();
        }
        if(printerStatus != null){
            GetPrinterStatusResponseBody body = printerStatus.getBody();
            if(body != null){
                return body.getOccuredErrorLevel();
            }
        }
        return null;
    }

    /**
     * コンテンツのバージョン情報を取得する
     * @param server サーバアドレス
     * @param api コンテンツ情報取得API
     * @return "TIPS_CONTENTS"の値
     */
    public String getContentInfo(String server, String api) {
        // Unlike the unit queries, this context is built for the given server host over https
        // rather than with the default constructor.
        BasicRestContext rest = new BasicRestContext("https", server);
        RelayServer relayServer = new RelayServer(rest);
        Request req = new Request();
        String contents = null;
        try{
            // A missing key gives null; a failed request ends in the catch and also returns null.
            contents = relayServer.getContentInfo(req, api).get("TIPS_CONTENTS");
        } catch (Exception e) {
            // Failures are logged rather than printed, and the method falls through to return the
            // still-null value.
            Log.i(TAG, "getContentInfo" + e.toString());
        }
        return contents;
    }

    /**
     * サーバーに接続できるか確認する
     * @param server サーバアドレス
     * @param api 接続確認API
     * @param retryCount リトライ回数
     * @return 接続できた場合true
     */
    public boolean checkServerConnect(String server, String api, int retryCount) {
        Log.i(TAG, "checkServerConnect");
        // Built the same way as in getContentInfo, so both relay calls reach the same host for the
        // same server argument.
        BasicRestContext rest = new BasicRestContext("https", server);
        RelayServer relayServer = new RelayServer(rest);
        Request req = new Request();
        boolean ret = false;
        try{
            // retryCount is passed through unchanged to the relay client.
            ret = relayServer.checkServerConnect(req, api, retryCount);
        } catch (Exception e) {
            // An exception leaves ret at its initial false, so the caller sees a failed request
            // and an unreachable server the same way.
            Log.i(TAG, "checkServerConnect" + e.toString());
        }
        return ret;
    }
}
