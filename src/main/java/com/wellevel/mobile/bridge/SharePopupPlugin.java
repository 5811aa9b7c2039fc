/*
 * Opens a share chooser for product details passed from JavaScript. It first lists every app that
 * handles a text/plain ACTION_SEND and reorders them so WeChat and Weibo come near the front. It
 * then builds one labelled intent per app: WeChat and Weibo are redirected to the in-app
 * WechatActivity with the product extras, WeChat also gets a separate "WeChat Moment" entry, and
 * every other app receives plain text. The first intent becomes the chooser's main target and the
 * rest become initial intents.
 */
package com.wellevel.mobile.bridge;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.util.Log;

import com.solvador.api.Plugin;
import com.solvador.api.PluginResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SharePopupPlugin extends Plugin {

    private static final String TAG = "SharePopupPlugin";

    /**
     *
     * @param action        The action to execute.
     * @param data          The exec() arguments.
     * @param callbackId    The callback id used when calling back into JavaScript.
     */
    @Override
    public PluginResult execute(String action, JSONArray data, String callbackId) {
        PluginResult result = null;
        Log.d (TAG, "execute() ");

        try {
            Log.d (TAG, "data =  " + data.toString());

            // All six arguments are required, in this order. A missing one throws JSONException,
            // which yields a JSON_EXCEPTION result and no chooser.
            String goodsCode = data.getString(0);
            String webUrl = data.getString(1);
            String cTitle = data.getString(2);
            String cMessage = data.getString(3);
            String prodMode = data.getString(4);
            String imgUrl = data.getString(5);

            if ("sharePage".equals(action) || "sendMsg".equals(action) || "sendInvite".equals(action)) {
                Intent it = new Intent(Intent.ACTION_SEND);
                it.setType("text/plain");

                List<ResolveInfo> resInfo = ctx.getPackageManager().queryIntentActivities(it, 0);
                // If no app handles text/plain sharing, no chooser opens, yet the result is still
                // OK.
                if (!resInfo.isEmpty()) {
                    List<Intent> targetedShareIntents = new ArrayList<Intent>();

                    List<ResolveInfo> sortInfo = new ArrayList<ResolveInfo>();
                    // WeChat and Weibo are moved near the front of the share list
                    for (ResolveInfo sInfo : resInfo) {
                        ActivityInfo activityInfo = sInfo.activityInfo;
                        //WeChat
                        if (activityInfo.name.equals("com.tencent.mm.ui.tools.ShareImgUI")) {
                            // Inserts at index 1 once the list has an entry, or at index 0 when it
                            // is empty. For example, A, WeChat, B, Weibo becomes [A, Weibo,
                            // WeChat, B], which puts these two right after the first entry.
                            sortInfo.add(Math.min(1, sortInfo.size()), sInfo);
                        }//Weibo
                        else if (activityInfo.packageName.equals("com.sina.weibo")) {
                            sortInfo.add(Math.min(1, sortInfo.size()), sInfo);
                        }
                        else {
                            sortInfo.add(sInfo);
                        }
                    }

                    // Entries after the first keep their relative order, apart from WeChat and
                    // Weibo moving up.
                    resInfo = sortInfo;

                    for (ResolveInfo info : resInfo) {
                        Intent targeted = new Intent(Intent.ACTION_SEND);
                        targeted.setType("text/plain");

                        int mIcon;

                        ActivityInfo activityInfo = info.activityInfo;
                        Log.e("activityInfo.packageName", "activityInfo.packageName = " + activityInfo.packageName + "###  activityInfo.name = " + activityInfo.name);

                        targeted.setPackage(activityInfo.packageName);

                        // The WeChat entry adds two intents to the list: the chat entry with
                        // action "sendMsg" and the Moment entry with action "sharePage". Both pass
                        // the same product extras to WechatActivity.
                        if (activityInfo.name.equals("com.tencent.mm.ui.tools.ShareImgUI")) {

                            //Wechat
                            targeted.setClass(ctx, WechatActivity.class);
                            /* 앱에서 공유하기 */
                            targeted.putExtra("action", "sendMsg");
                            // The "action" extra is fixed for each entry and does not depend on
                            // which plugin action was called.
                            targeted.putExtra("goodsCode", goodsCode);
                            targeted.putExtra("prodMode", prodMode);
                            targeted.putExtra("cTitle", cTitle);
                            targeted.putExtra("cMessage", cMessage);
                            targeted.putExtra("webUrl", webUrl);
                            targeted.putExtra("imgUrl", imgUrl);
                            targeted.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            CharSequence label = info.loadLabel(ctx.getPackageManager());
                            // The entry shows WeChat's own label and icon, since the icon resource
                            // id is resolved against WeChat's package.
                            Intent extraIntents = new LabeledIntent(targeted, activityInfo.packageName, label, activityInfo.icon);
                            targetedShareIntents.add(extraIntents);

                            //Moment
                            Intent moment = new Intent(Intent.ACTION_SEND);
                            moment.setType("text/plain");
                            moment.setClass(ctx, WechatActivity.class);
                            /* 앱에서 공유하기 */
                            moment.putExtra("action", "sharePage");
                            moment.putExtra("goodsCode", goodsCode);
                            moment.putExtra("prodMode", prodMode);
                            moment.putExtra("cTitle", cTitle);
                            moment.putExtra("cMessage", cMessage);
                            moment.putExtra("webUrl", webUrl);
                            moment.putExtra("imgUrl", imgUrl);
                            moment.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // getIdentifier returns 0 if "ico_moment" is not a drawable in this
                            // package.
                            mIcon = ctx.getResources().getIdentifier("ico_moment", "drawable", ctx.getPackageName());
                            Intent momentIntents = new LabeledIntent(moment, ctx.getPackageName(), "WeChat Moment", mIcon);
                            targetedShareIntents.add(momentIntents);
                        } else if (activityInfo.packageName.equals("com.sina.weibo")) {
                            //Weibo
                            targeted.setClass(ctx, WechatActivity.class);
                            /* 앱에서 공유하기 */
                            targeted.putExtra("action", "weibo");
                            targeted.putExtra("goodsCode", goodsCode);
                            targeted.putExtra("prodMode", prodMode);
                            targeted.putExtra("cTitle", cTitle);
                            targeted.putExtra("cMessage", cMessage);
                            targeted.putExtra("webUrl", webUrl);
                            targeted.putExtra("imgUrl", imgUrl);
                            targeted.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The Weibo entry sends action "weibo" to WechatActivity. It shows
                            // Weibo's label but this app's "ico_weibo" drawable, which is resolved
                            // against this package's name.
                            mIcon = ctx.getResources().getIdentifier("ico_weibo", "drawable", ctx.getPackageName());
                            CharSequence label = info.loadLabel(ctx.getPackageManager());
                            Intent extraIntents = new LabeledIntent(targeted, ctx.getPackageName(), label, mIcon);
                            targetedShareIntents.add(extraIntents);
                        } else {
                            targeted.setClassName(activityInfo.packageName, activityInfo.name);
                            /* 외부에서 공유하기 */
                            targeted.putExtra(Intent.EXTRA_TEXT, cTitle + '\n' + cMessage + "\n" + webUrl);

                            CharSequence label = info.loadLabel(ctx.getPackageManager());
                            Intent extraIntents = new LabeledIntent(targeted, activityInfo.packageName, label, activityInfo.icon);
                            targetedShareIntents.add(extraIntents);
                        }
                    }
                    // The first intent after reordering becomes the chooser's main target;
                    // removing it keeps it from appearing twice among the initial intents.
                    Intent chooserIntent = Intent.createChooser((Intent) targetedShareIntents.remove(0), "商品分享");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) targetedShareIntents.toArray(new Parcelable[0]));
                    // Every redirected WechatActivity intent carries FLAG_ACTIVITY_NEW_TASK.
                    ctx.startActivity(chooserIntent);
                }
                // On success the original argument array is echoed back to JavaScript.
                result = new PluginResult(PluginResult.Status.OK, data);
            } else {
                result = new PluginResult(PluginResult.Status.INVALID_ACTION);
            }
        } catch (JSONException e) {
            result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
        } catch (Exception e) {
            result = new PluginResult(PluginResult.Status.ERROR);
        }

        return result;
    }
}
