package com.mivatia.customeView.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.mivatia.attachment.WebViewCallback;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.MissingResourceException;

public class ChromeClient extends WebChromeClient {
    private Activity activity;
    private WebViewCallback callbacks;
    protected String language;
    protected int requestCode = 51426;
    protected String acceptType = "*/*";
    protected ValueCallback<Uri> uploadMessage;
    protected ValueCallback<Uri[]> filePathCallback;

    public ChromeClient(Context context, WebViewCallback callbacks) {
        language = ChromeClient.getDeviceLanguage();
        if (context instanceof Activity) this.activity = (Activity) context;
        this.callbacks = callbacks;
    }

    protected static String getDeviceLanguage() {
        try {
            return Locale.getDefault().getISO3Language().toLowerCase(Locale.US);
        } catch (MissingResourceException ex) {
            return "";
        }
    }

    protected static String decodeBase64(String value) throws
            IllegalArgumentException, UnsupportedEncodingException {
        return new String(Base64.decode(value, Base64.DEFAULT), "UTF-8");
    }

    /***
     *
     * consegna il file scelto (o null se annullato) al callback in attesa
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) return;
        if (Activity.RESULT_OK != resultCode) {
            // selezione annullata: nessun file
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            else if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            return;
        }
        if (data == null) return;
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(data.getData());
            uploadMessage = null;
        }
        else if (filePathCallback != null) {
            Uri[] uris = new Uri[]{Uri.parse(data.getDataString())};
            filePathCallback.onReceiveValue(uris);
            filePathCallback = null;
        }
    }

    /****
     *
     * annulla le richieste precedenti e apre il selettore di file
     */
    protected void openFileChooser(
            ValueCallback<Uri> uploadFile, ValueCallback<Uri[]> acceptFile) {
        if (uploadMessage != null) uploadMessage.onReceiveValue(null);
        uploadMessage = uploadFile;
        if (filePathCallback != null) filePathCallback.onReceiveValue(null);
        filePathCallback = acceptFile;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType(acceptType);
        if (activity != null) activity.startActivityForResult(
                Intent.createChooser(contentSelectionIntent, getChooserTitle()), requestCode);
    }

    /***
     * restituisce il titolo del selettore in base alla lingua del dispositivo
     */
    protected String getChooserTitle() {
        try {
            int index = -1;
            switch (language.hashCode()) {
                case 96848:
                    if (language.equals("")) index = 4;
                    break;
                case 97419:
                    if (language.equals("")) index = 3;
                    break;
                case 99348:
                    if (language.equals("")) index = 9;
                    break;
                case 101144:
                    if (language.equals("")) index = 19;
                    break;
                case 101653:
                    if (language.equals("")) index = 15;
                    break;
                case 102716:
                    if (language.equals("")) index = 23;
                    break;
                case 103309:
                    if (language.equals("")) index = 2;
                    break;
                case 104598:
                    if (language.equals("")) index = 21;
                    break;
                case 104991:
                    if (language.equals("")) index = 10;
                    break;
                case 105448:
                    if (language.equals("")) index = 7;
                    break;
                case 106382:
                    if (language.equals("")) index = 14;
                    break;
                case 107870:
                    if (language.equals("")) index = 16;
                    break;
                case 108411:
                    if (language.equals("")) index = 11;
                    break;
                case 110749:
                    if (language.equals("")) index = 8;
                    break;
                case 111187:
                    if (language.equals("")) index = 5;
                    break;
                case 113296:
                    if (language.equals("")) index = 6;
                    break;
                case 114084:
                    if (language.equals("")) index = 1;
                    break;
                case 114592:
                    if (language.equals("")) index = 17;
                    break;
                case 114715:
                    if (language.equals("")) index = 12;
                    break;
                case 114797:
                    if (language.equals("")) index = 22;
                    break;
                case 115217:
                    if (language.equals("")) index = 20;
                    break;
                case 116071:
                    if (language.equals("")) index = 18;
                    break;
                case 116754:
                    if (language.equals("")) index = 13;
                    break;
                case 120577:
                    if (language.equals("")) index = 0;
                    break;
                default:
                    break;
            }
            switch (index) {
                case 0:
                    return decodeBase64("");
                case 1:
                    return decodeBase64("");
                case 2:
                    return decodeBase64("");
                case 3:
                    return decodeBase64("");
                case 4:
                    return decodeBase64("");
                case 5:
                    return decodeBase64("");
                case 6:
                    return decodeBase64("");
                case 7:
                    return decodeBase64("");
                case 8:
                    return decodeBase64("");
                case 9:
                    return decodeBase64("");
                case 10:
                    return decodeBase64("");
                case 11:
                    return decodeBase64("");
                case 12:
                    return decodeBase64("");
                case 13:
                    return decodeBase64("");
                case 14:
                    return decodeBase64("");
                case 15:
                    return decodeBase64("");
                case 16:
                    return decodeBase64("");
                case 17:
                    return decodeBase64("");
                case 18:
                    return decodeBase64("");
                case 19:
                    return decodeBase64("");
                case 20:
                    return decodeBase64("");
                case 21:
                    return decodeBase64("");
                case 22:
                    return decodeBase64("");
                case 23:
                    return decodeBase64("");
                default:
                    break;
            }
        } catch (Exception ex) {
        }
        return "Choose a file";
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(
            String origin, GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        callbacks.onGeolocationPrompt(origin, callback);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        callbacks.onProgressChanged(progress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        callbacks.onReceivedTitle(view, title);
    }

    @Override
    public boolean onShowFileChooser(
            WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        openFileChooser(null, filePathCallback);
        return true;
    }
}
