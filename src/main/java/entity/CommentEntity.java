/*
 * Holds one review with its reviewer, score, text, seller reply and image URLs. The image array is
 * read directly from imgData, and the @ValueFrom-tagged fields are left to the inherited parse.
 */
package entity;

import android.text.TextUtils;

import anotation.ValueFrom;

import base.BaseEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Utils;

public class CommentEntity extends BaseEntity {

	@ValueFrom(key = "nickname")
	private String name;
	@ValueFrom(key = "lastTime")
	private String time;
	@ValueFrom(key = "litpicUrl")
	private String avatarUrl;
	@ValueFrom(key = "score")
	private String score;
	@ValueFrom(key = "evaluationContent")
	private String content;
	@ValueFrom(key = "replyContent")
	private String reply;
	@ValueFrom(key = "evaluationId")
	private String evaluationId;
	@ValueFrom(key = "replyTime")
	private String replyTime;
	private String[] urls;

	@Override
	public <T extends BaseEntity> T parse(JSONObject obj) throws Exception {
		// A missing imgData array gives a zero-length array, never null, and optString turns each
		// element into a string whatever its JSON type.
		JSONArray url = obj.optJSONArray("imgData");
		urls = new String[url == null ? 0 : url.length()];
		for (int i = 0; i < urls.length; i++)
			urls[i] = url.optString(i);
		super.parse(obj);
		return (T) this;
	}
	
	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

	public String getEvaluationId() {
		return evaluationId;
	}

	public void setEvaluationId(String evaluationId) {
		this.evaluationId = evaluationId;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		// An empty or null time falls back to Utils.getTodayInMillies() converted to a string, so
		// a time value is returned even when none was parsed.
		return TextUtils.isEmpty(time) ? String.valueOf(Utils.getTodayInMillies()) : time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getScore() {
		// An empty or null score reads as "10".
		return TextUtils.isEmpty(score) ? "10" : score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Null until parse or setUrls has run.
	 */
	public String[] getUrls() {
		return urls;
	}

	public void setUrls(String[] urls) {
		this.urls = urls;
	}

}
