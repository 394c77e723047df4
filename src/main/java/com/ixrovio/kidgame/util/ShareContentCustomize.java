/*
 * Fills the share parameters for a product when the user picks a share platform. onShare first
 * turns each missing product field (title, subtitle, detail link, picture) into an empty string.
 * It then sets fields per platform: QQ and QZone get title, link, text and image, Weibo gets one
 * text holding the subtitle and a share link, and the three WeChat targets get a web-page share.
 * The Weibo and WeChat links embed the product id and the current user id from UserUtil. Other
 * platforms receive no changes here.
 */
package com.ixrovio.kidgame.util;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ixrovio.kidgame.bean.ProductBean;

public class ShareContentCustomize implements ShareContentCustomizeCallback {
    private final static String TAG = "log_ShareContCustomize";
    /**
     * Read at share time rather than at construction, so any changes made to the bean before
     * sharing are reflected.
     */
    private ProductBean productBean;
    /**
     * Only used to reach the UserUtil instance for the sharing user's id.
     */
    private Context context;

    public ShareContentCustomize(ProductBean productBean, Context context) {
        this.productBean = productBean;
        this.context = context;
    }

    @Override
    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
        // Nulls are normalised first so the length checks and string concatenations below never
        // meet a null.
        String title;
        if (productBean.getProductTitle() == null) {
            title = "";
        } else {
            title = productBean.getProductTitle();
        }

        String subtitle;
        if (productBean.getProductSubtitle() == null) {
            subtitle = "";
        } else {
            subtitle = productBean.getProductSubtitle();
        }

        String url;
        if (productBean.getDetailUrl() == null) {
            url = "";
        } else {
            url = productBean.getDetailUrl();
        }

        String pic;
        if (productBean.getProductPic() == null) {
            pic = "";
        } else {
            pic = productBean.getProductPic();
        }

        // Each branch caps the title and text at that platform's own length limit before setting
        // them.
        if (QQ.NAME.equals(platform.getName())) {
            //设置分享给qq好友
            paramsToShare.setTitle(title.length() > 30 ? title.substring(0, 31) : title);
            paramsToShare.setTitleUrl(url);
            paramsToShare.setText(subtitle.length() > 40 ? subtitle.substring(0, 41) : subtitle);
            paramsToShare.setImageUrl(pic);
        } else if (QZone.NAME.equals(platform.getName())) {
            //设置分享到QQ空间
            paramsToShare.setTitle(title.length() > 200 ? title.substring(0, 201) : title);
            paramsToShare.setTitleUrl(url);
            paramsToShare.setText(subtitle.length() > 600 ? subtitle.substring(0, 601) : subtitle);
            paramsToShare.setImageUrl(pic);
            paramsToShare.setSite("童趣假日");
            paramsToShare.setSiteUrl(url);
        } else if (SinaWeibo.NAME.equals(platform.getName())) {
            //设置微博分享
            String userId = UserUtil.getInstance(context).getUserId();
            String productId = productBean.getSid() == null ? "" : productBean.getSid();
            String share_url = "http://www.app-service.example/service/mShareProduct.do?productId="
                    + productId + "&shareUserId=" + userId;

            // Weibo gets no separate title or link here, so the share link is appended to the text
            // and the whole string is capped as one.
            String shareContent = "【童趣假日】" + subtitle + share_url;
            paramsToShare.setText(shareContent.length() > 600 ? shareContent.substring(0, 601) : shareContent);
            paramsToShare.setImageUrl(pic);
        } else if (Wechat.NAME.equals(platform.getName()) || WechatMoments.NAME.equals(platform.getName())
                || WechatFavorite.NAME.equals(platform.getName())) {
            //微信分享
            paramsToShare.setShareType(4);//分享网页
            // All three WeChat targets share this branch and one set of length limits.
            paramsToShare.setTitle(title.length() > 256 ? title.substring(0, 257) : title);
            paramsToShare.setText(subtitle.length() > 512 ? subtitle.substring(0, 513) : subtitle);
            paramsToShare.setImageUrl(pic);

            String userId = UserUtil.getInstance(context).getUserId();
            String productId = productBean.getSid() == null ? "" : productBean.getSid();
            String shareUrl = "http://www.app-service.example/service/mShareProduct.do?" +
                    "productId=" + productId + "&shareUserId=" + userId;
            // Same link format as the Weibo branch, but set as the page URL instead of being
            // placed in the text.
            paramsToShare.setUrl(shareUrl);
        }
    }
}
