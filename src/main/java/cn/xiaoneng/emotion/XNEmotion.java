package cn.xiaoneng.emotion;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;

import cn.xiaoneng.entity.ChatEmojiBody;
import cn.xiaoneng.utils.XNCoreUtils;
import cn.xiaoneng.utils.XNLOG;

import com.xiaoneng.xnchatui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The emoji table: the pages shown by the input bar, and the rendering of emoji codes such as
 * "[微笑]" into image spans.
 */
public class XNEmotion {

	private static XNEmotion instance = null;

	/**
	 * With the 20 codes below this makes one page of 21 items, the 20 emojis plus the delete key.
	 */
	private static final int PAGE_SIZE = 20;

	/**
	 * Matches a bracketed run with no ']' inside and at least one character. A stray '[' widens
	 * the match, so "[[微笑]" matches as a whole, is unknown and stays text.
	 */
	private static final Pattern EMOJI_PATTERN = Pattern.compile("\\[[^\\]]+\\]");

	/**
	 * CODES and IDS are parallel: IDS[i] is the image of CODES[i], and both must keep the same
	 * length and order.
	 */
	private static final String[] CODES = { "[微笑]", "[撇嘴]", "[色]", "[发呆]", "[得意]",
			"[流泪]", "[害羞]", "[闭嘴]", "[睡]", "[大哭]", "[尴尬]", "[发怒]", "[调皮]", "[呲牙]",
			"[惊讶]", "[难过]", "[酷]", "[冷汗]", "[抓狂]", "[吐]" };

	private static final int[] IDS = { R.drawable.xn_emoji_1, R.drawable.xn_emoji_2,
			R.drawable.xn_emoji_3, R.drawable.xn_emoji_4, R.drawable.xn_emoji_5,
			R.drawable.xn_emoji_6, R.drawable.xn_emoji_7, R.drawable.xn_emoji_8,
			R.drawable.xn_emoji_9, R.drawable.xn_emoji_10, R.drawable.xn_emoji_11,
			R.drawable.xn_emoji_12, R.drawable.xn_emoji_13, R.drawable.xn_emoji_14,
			R.drawable.xn_emoji_15, R.drawable.xn_emoji_16, R.drawable.xn_emoji_17,
			R.drawable.xn_emoji_18, R.drawable.xn_emoji_19, R.drawable.xn_emoji_20 };

	private Map<String, Integer> emojiMap = new HashMap<String, Integer>();

	/**
	 * Pages of up to 20 emojis, each ending with the delete key.
	 */
	public List<List<ChatEmojiBody>> emojiLists = new ArrayList<List<ChatEmojiBody>>();

	private XNEmotion() {
		List<ChatEmojiBody> all = new ArrayList<ChatEmojiBody>();
		for (int i = 0; i < CODES.length; i++) {
			emojiMap.put(CODES[i], IDS[i]);
			all.add(new ChatEmojiBody(IDS[i], CODES[i]));
		}
		// Page count is the code count divided by 20, rounded up. For example, 21 codes give two
		// pages, the second with one emoji plus the delete key.
		for (int p = 0; p * PAGE_SIZE < all.size(); p++) {
			int end = Math.min((p + 1) * PAGE_SIZE, all.size());
			// The sublist is copied so that adding the delete key does not write through into all.
			List<ChatEmojiBody> page = new ArrayList<ChatEmojiBody>(all.subList(p * PAGE_SIZE, end));
			page.add(new ChatEmojiBody(R.drawable.face_del_icon, ""));
			emojiLists.add(page);
		}
	}

	/**
	 * Synchronized so that concurrent first calls build only one table.
	 */
	public static synchronized XNEmotion getInstance() {
		if (instance == null) {
			instance = new XNEmotion();
		}
		return instance;
	}

	/**
	 * Replaces every known emoji code with its image. Unknown codes stay text.
	 */
	public SpannableString getExpressionString(Context context, String text) {
		// A null text gives an empty result rather than throwing.
		SpannableString spannableString = new SpannableString(text == null ? "" : text);
		addFaces(context, spannableString);
		return spannableString;
	}

	/**
	 * Like getExpressionString(Context, String), and also underlines the matched part: from the
	 * first matchstr up to the next space or the end of the text.
	 */
	public SpannableString getExpressionString(Context context, String text, String matchstr) {
		SpannableString spannableString = getExpressionString(context, text);
		try {
			if (text != null && matchstr != null && matchstr.length() != 0) {
				// Only the first occurrence is underlined, and the underline may run past matchstr
				// up to the next space.
				int start = text.indexOf(matchstr);
				if (start >= 0) {
					int end = text.indexOf(" ", start);
					if (end < 0) {
						end = text.length();
					}
					spannableString.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		} catch (Exception e) {
			XNLOG.e("Exception getExpressionString ", e.toString());
		}
		return spannableString;
	}

	/**
	 * Adds the emoji images into the builder, keeping the spans it already has.
	 */
	public SpannableStringBuilder getExpressionString(Context context, SpannableStringBuilder builder) {
		if (builder != null) {
			addFaces(context, builder);
		}
		return builder;
	}

	/**
	 * The code as text with the given drawable over it, for the input field.
	 */
	public SpannableString addFace(Context context, int imgId, String character) {
		SpannableString spannableString = new SpannableString(character == null ? "" : character);
		try {
			// An empty code, such as the delete key's, gets no image.
			if (spannableString.length() != 0) {
				setFace(context, spannableString, imgId, 0, spannableString.length());
			}
		} catch (Exception e) {
			XNLOG.e("Exception addFace ", e.toString());
		}
		return spannableString;
	}

	private void addFaces(Context context, Spannable spannable) {
		try {
			Matcher matcher = EMOJI_PATTERN.matcher(spannable);
			while (matcher.find()) {
				Integer id = emojiMap.get(matcher.group());
				// Bracketed text that is not in the table is left as text.
				if (id != null) {
					setFace(context, spannable, id, matcher.start(), matcher.end());
				}
			}
		} catch (Exception e) {
			XNLOG.e("Exception addFaces ", e.toString());
		}
	}

	/**
	 * Puts the drawable, about 20 dp square, over start..end.
	 */
	private void setFace(Context context, Spannable spannable, int id, int start, int end) {
		Drawable drawable = context.getResources().getDrawable(id);
		int size = XNCoreUtils.dip2px(context, 20);
		// Bounds must be set before the span is added, or the ImageSpan has no size to draw.
		drawable.setBounds(0, 0, size, size);
		spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
