/*
 * Runs on a pool thread. It parses the source identifier, looks it up in the local record store
 * and falls back to a remote fetch, and each normal path ends by posting exactly one
 * StringCallbackTask to the Handler. The instance is also its fetcher's CompletionListener, and
 * run, fetchRemote and onComplete share state through fields. result stays null when no local row
 * exists and holds "none" for a placeholder row. values and whereClause are prepared in run so
 * that onComplete can insert or update the row.
 */
package com.cyroza.engine.security.translation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.View;

import com.cyroza.engine.base.util.StringCodec;
import com.cyroza.engine.provider.ScanRecordStore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 处理翻译的任务。处理流程为：1.根据传来的String文本解析出相应的标识符。2.
 * 根据解析出来的标识符到本地数据库中搜寻中英文记录。3.如果本地数据库中不存在或记录为"none"，则到远程JSON中去获取。4.远程获取成功后
 * ，插入或更新本地数据库中的记录。5.根据当前这次翻译的语言获取对应的String值给出。
 */
public final class TranslationTask implements CompletionListener, Runnable {

	// 保存原始的字符串和视图引用
	private String source;
	private View view;
	// 回调所用的Handler
	private Handler handler;
	// 待返回的翻译结果
	private String result = null;
	// 最终的回调
	private StringCallback callback;
	// 上下文
	private Context context;
	// 当前语言常量
	private String language;
	// 使用的缓存对象
	private TranslationCache cache;
	// 记录数据库
	private ScanRecordStore database;
	// 存储用的键值对
	private ContentValues values;
	// 记录数据库更新用的where语句
	private String whereClause;
	// 远程翻译JSON获取对象
	private TranslationFetcher fetcher;

	public TranslationTask(Context context, TranslationRequest request,
			TranslationCache cache, StringCallback callback) {
		database = new ScanRecordStore(context);
		values = new ContentValues();
		this.context = context;
		this.cache = cache;
		source = request.text;
		view = request.view;
		handler = request.handler;
		language = request.language;
		this.callback = callback;
	}

	/**
	 * 远程获取相应JSON文件中的记录。
	 */
	private void fetchRemote() {
		// A new fetcher for each call starts with translation null, so the check below reliably
		// detects a failed load.
		fetcher = new TranslationFetcher(context);
		fetcher.setListener(this);
		fetcher.load(source);
		// On success load has already run onComplete, which posted the result, so this posts only
		// after a failure, with result either null (no row) or "none".
		if (fetcher.translation == null) {
			// 远程获取失败时按当前结果回调给用户
			handler.post(new StringCallbackTask(view, result, callback));
		}
	}

	/**
	 * 远程翻译获取完成时的回调函数，将获取到的记录插入或更新到数据库中，并回调结果。
	 */
	@Override
	public final void onComplete() {
		// result tells the two callers apart: null means run found no row, so values already holds
		// family, type and var for a full insert; "none" means a placeholder row exists and is
		// updated through the saved whereClause.
		String current = result;
		if (current == null) {
			// 将抓取的当前结果写入本地数据库
			ContentValues values = this.values;
			ScanRecordStore store = database;
			Translation translation = fetcher.translation;
			// Both columns are stored in the form produced by StringCodec.transform with true; run
			// reads them back with false.
			String en = StringCodec.transform(translation.english, true);
			String zh = StringCodec.transform(translation.chinese, true);
			values.put("en", en);
			values.put("zh", zh);
			store.insertVirDes(values);
			// For a language other than "en" or "zh" this is null, and that null is cached too, so
			// later lookups return null from the cache.
			result = translation.forLanguage(language);
			cache.putIfAbsent(source, result);
		} else if ("none".equals(current)) {
			// 否则更新
			ContentValues values = this.values;
			ScanRecordStore store = database;
			String whereClause = this.whereClause;
			Translation translation = fetcher.translation;
			String en = StringCodec.transform(translation.english, true);
			String zh = StringCodec.transform(translation.chinese, true);
			values.put("en", en);
			values.put("zh", zh);
			store.updateVirDes(values, whereClause);
			result = translation.forLanguage(language);
			cache.putIfAbsent(source, result);
		}
		// 回调给用户
		StringCallbackTask task = new StringCallbackTask(view, result, callback);
		handler.post(task);
	}

	/**
	 * 解析并寻找相应的翻译结果，本地没有找到则到远程获取。
	 */
	@Override
	public final void run() {

		// 从文本中解析出相关标识符
		// 格式为family/xxx.type.var[xxx]
		String regex = "^(.+?)/(.+?)\\.(.+?)\\.(.+?)\\[(.+?)\\]$";
		// Example: "Fam/Pre.Typ.v1[x]" gives family "Fam", type "Typ" and var "v1", while groups 2
		// and 5 are ignored; a source that does not match leaves all three empty, and the query
		// then looks for empty columns.
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(source);

		String family = "";
		String type = "";
		String var = "";
		if (matcher.find()) {
			// group(1)为family,group(3)为type,group(4)为var
			family = matcher.group(1);
			type = matcher.group(3);
			var = matcher.group(4);
		}

		String[] arguments = new String[1];
		arguments[0] = language;
		Cursor cursor = null;

		// The where clause is kept for onComplete, which updates the same row when it holds
		// "none"; single quotes in each part are doubled, so "O'x" is written as 'O''x'.
		try {
			// 到记录表去查该文本是否存在
			String where = "family = '" + family.replace("'", "''")
					+ "' and type = '" + type.replace("'", "''")
					+ "' and var = '" + var.replace("'", "''") + "'";
			// 存储where字符串给onComplete更新时用
			this.whereClause = where;
			cursor = database.queryVirDes(where);
			// Only the first matching row is read.
			if (cursor != null && cursor.moveToNext()) {
				// 值被析出，显示为本地获取的结果
				int index = cursor.getColumnIndex(language);
				// The column named by the language code holds encoded text, which transform with
				// false turns back into display text.
				String temp = cursor.getString(index);
				temp = StringCodec.transform(temp, false);
				result = temp;
				// "none" marks a row whose text is not known yet, so the remote fetch is tried and
				// the existing row is updated instead of a new one inserted.
				if ("none".equals(result)) {
					// 数据库中对应项为"none"，到远程再试一次
					fetchRemote();
				} else {
					// 数据库中搜索到，给当前结果
					cache.putIfAbsent(source, result);
					// 立即回调给用户，且不需要更新数据库
					StringCallbackTask task = new StringCallbackTask(view,
							result, callback);
					handler.post(task);
				}
			} else {
				// 在本地数据库中未找到，记录标识符后到远程获取
				ContentValues values = this.values;
				// These identifier columns stay in values, so onComplete only has to add "en" and
				// "zh" to insert a complete row.
				values.put("family", family);
				values.put("type", type);
				values.put("var", var);
				fetchRemote();
			}
		} finally {
			// Runs even when the lookup or fetch throws; fetchRemote is called while the cursor is
			// still open.
			if (cursor != null) {
				cursor.close();
			}
		}
		if (database != null) {
		}
	}
}
