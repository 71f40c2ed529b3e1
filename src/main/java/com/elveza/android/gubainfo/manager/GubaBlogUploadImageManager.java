/*
 * Runs in two stages. doInBackground uploads each picture block that has no address yet and builds
 * the post text from all blocks in order. onPostExecute then posts that text to /article/post and
 * broadcasts the outcome locally. A null text is the signal between the stages that an upload
 * failed, and nothing is posted then. Blocks are changed in place: each uploaded picture keeps its
 * address, so a later run over the same list skips those pictures.
 */
package com.elveza.android.gubainfo.manager;

import android.content.Intent;
import android.os.AsyncTask;

import com.elveza.android.gubainfo.network.bean.BlogPostListData;
import com.elveza.android.gubainfo.network.bean.WriteRespData;
import com.elveza.android.network.upload.ImageUploader;
import com.elveza.android.network.upload.UploadResponse;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.FileUtil;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.config.GubaLegacyConfig;
import com.elveza.service.guba.manager.GubaRequestManager;

import java.util.Hashtable;
import java.util.List;

/**
 * Sends a blog post in the background: uploads its pictures, then posts the blocks (text, and the
 * pictures as &lt;img&gt;) with the title and reply authority, as a new blog or over the one edited.
 * The outcome is broadcast ("com.eastmonet.android.gubainfo.blog.result" with isSuccess, message).
 */
public class GubaBlogUploadImageManager extends AsyncTask<String, Void, String> {

    private final String postId;
    private final List<BlogPostListData> blocks;
    private final String title;
    private final int replyAuthority;
    private final int draftId;

    public GubaBlogUploadImageManager(String postId, List<BlogPostListData> blocks, String title, int replyAuthority, int draftId) {
        this.postId = postId;
        this.blocks = blocks;
        this.title = title;
        this.replyAuthority = replyAuthority;
        this.draftId = draftId;
    }

    @Override
    protected String doInBackground(String... params) {
        StringBuilder text = new StringBuilder();
        for (BlogPostListData block : blocks) {
            if (block.isPicture()) {
                // Only pictures without an address are uploaded; a block that already holds one is
                // used as it is.
                if (block.getPicUrl() == null) {
                    try {
                        UploadResponse response = UploadResponse.parse(ImageUploader.upload(GubaLegacyConfig.uploadPIC.get(),
                                new Hashtable<String, String>(), FileUtil.readBytes(block.getPicPath())));
                        // A failed or throwing upload ends the whole run with null, so no partial
                        // text is posted; blocks uploaded before it keep their addresses.
                        if (response == null || response.getCode() != 1) {
                            return null;
                        }
                        block.setPicUrl(response.getUrl());
                    } catch (Exception e) {
                        return null;
                    }
                }
                // Pictures become inline img tags with no line break, while each text block is
                // followed by a newline. For example, text "a", picture u, text "b" gives a\n<img
                // src="u"/>b\n, which the trim turns into a\n<img src="u"/>b.
                text.append("<img src=\"").append(block.getPicUrl()).append("\"/>");
            } else if (block.getText() != null) {
                text.append(block.getText()).append('\n');
            }
        }
        // The trim drops the last text block's trailing newline. With no blocks the result is an
        // empty string, not null, so the post is still sent.
        return text.toString().trim();
    }

    @Override
    protected void onPostExecute(String text) {
        // null comes only from a failed upload in doInBackground.
        if (text == null) {
            broadcast(false, "图片上传失败");
            return;
        }
        // code and type are the same fixed values for every blog post; the title, reply authority,
        // postId and draftId from the constructor go with the text.
        GubaRequestManager.getInstance().write("/article/post", GubaRequestManager.writeParams("code", "zf", "type", 10,
                "title", title, "text", text, "postid", postId, "authority", replyAuthority, "draftid", draftId),
                new GubaRequestManager.ResultListener() {
                    @Override
                    public void onResult(String body) {
                        WriteRespData resp = body == null ? null : WriteRespData.parseData(body);
                        // A missing or unparsable answer is reported as a failure with a generic
                        // network message; otherwise the server's message is passed on, whether or
                        // not the write succeeded.
                        broadcast(resp != null && resp.isSuccess(), resp == null ? "网络不给力，请稍后再试" : resp.getMe());
                    }
                });
    }

    /**
     * The upload failure and the post's answer both report through this single broadcast action.
     */
    private static void broadcast(boolean success, String message) {
        Intent intent = new Intent("com.eastmonet.android.gubainfo.blog.result");
        intent.putExtra("isSuccess", success);
        intent.putExtra("message", message);
        LocalBroadcastUtil.sendBroadcast(AppContext.getContext(), intent);
    }
}
