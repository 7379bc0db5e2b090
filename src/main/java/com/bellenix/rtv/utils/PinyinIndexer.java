/*
 * Turns the first character of a name into an upper-case index letter for grouping. Digits become
 * #, and Latin letters are upper-cased. A CJK ideograph is looked up in a hex-keyed table loaded
 * from an asset; a recursive walk then builds a candidate initial for each reading, and the sort
 * keeps the one with the lowest first character. One lazily created shared instance holds the
 * table and the scratch state.
 */
package com.bellenix.rtv.utils;

import com.bellenix.rtv.MyApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

/**
 * 提供将中文字符串转换为拼音转换 <br/>
 * 
 * 目前支持的字符：
 * <ul>
 *    <li>a-z A-Z #0-9 : 原样返回 </li>
 *    <li>其他字符 : 原样返回</li>
 * </ul> 
 */
public final class PinyinIndexer implements Comparator {
    private Properties pinyinTable = new Properties();
    private List candidates = null;
    private StringBuffer buffer = null;
    private boolean firstLetterOnly = false;

    public static PinyinIndexer instance = null;

    private PinyinIndexer() {
        candidates = new ArrayList();
        buffer = new StringBuffer();

        try {
            // If the asset cannot be read, the table stays empty and every ideograph is then kept
            // as itself.
            pinyinTable.load(MyApplication.getInstance().getAssets().open("hanyu_pinyin.txt"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static PinyinIndexer getInstance() {
        if(null == instance) {
            instance = new PinyinIndexer();
        }
        return instance;
    }

    /**
     * Depth-first over the string: each position appends one reading to the shared buffer, and
     * reaching the end adds the buffer to candidates unless it is already there.
     */
    final private void collectPinyin(int index, String chinese) {
        if (index == chinese.length()) {
            String pinyin = buffer.toString();
            if (!candidates.contains(pinyin)) {
                candidates.add(buffer.toString());
            }
            return;
        }

        char chin = chinese.charAt(index);

        // Only U+3007 and U+4E00 to U+9FA5 are looked up; any other character is copied as it is.
        if (('\u3007' == chin) || (chin >= '\u4E00' && chin <= '\u9fa5')) {

            // Keys are upper-case hex code points, so U+4E2D becomes the key 4E2D.
            String hex = Integer.toHexString(chin).toUpperCase();
            String pinyin = pinyinTable.get(hex) != null ? (String) pinyinTable.get(hex) : null;
            String[] yinbiaos = null;
            if (pinyin != null) {
                yinbiaos = pinyin.split(",");
            }

            if (yinbiaos == null) {
                buffer.append(chin);
                collectPinyin(index + 1, chinese);
            } else if (yinbiaos.length == 0) {
                buffer.append(chin);
                collectPinyin(index + 1, chinese);
            } else if (yinbiaos.length == 1) {
                if (firstLetterOnly) {
                    // An empty reading adds nothing, so this candidate may come out empty.
                    if (!"".equals(yinbiaos[0])) {
                        buffer.append(yinbiaos[0].charAt(0));
                    }
                } else {
                    buffer.append(yinbiaos[0]);
                }

                collectPinyin(index + 1, chinese);
            } else {
                for (int i = 0; i < yinbiaos.length; i++) {
                    // Each branch remembers the buffer length and truncates back to it after
                    // recursing, so the next reading starts from the same prefix.
                    int len = buffer.length();

                    if (firstLetterOnly) {
                        if (!"".equals(yinbiaos[i])) {
                            buffer.append(yinbiaos[i].charAt(0));
                        }
                    } else {
                        buffer.append(yinbiaos[i]);
                    }

                    collectPinyin(index + 1, chinese);
                    buffer.delete(len, buffer.length());
                }
            }
        } else {
            buffer.append(chin);

            collectPinyin(index + 1, chinese);
            return;
        }
    }

    public final String getInitial(String chinese)
    {
        if( chinese.length() <= 0 )
            return "";

        if( chinese.charAt(0) >= '0' && chinese.charAt(0) <= '9')
            return "#";

        if( chinese.charAt(0) >= 'a' && chinese.charAt(0) <= 'z')
            return chinese.substring(0, 1).toUpperCase();

        if( chinese.charAt(0) >= 'A' && chinese.charAt(0) <= 'Z')
            return chinese.substring(0, 1);

        if ((chinese != null) && (!"".equals(chinese))) {
            firstLetterOnly = true;
            candidates.clear();
            buffer.delete(0, buffer.length());
            // Only the first character is expanded, so with two readings the walk yields two
            // one-letter candidates.
            collectPinyin(0, chinese.substring(0, 1));
        }

        Collections.sort(candidates, this);

        // candidates holds at least one entry here, because the walk reaches the end at least
        // once; an empty candidate sorts last through compare.
        return ((String)candidates.get(0)).toUpperCase();
    }

    @Override
    public int compare(Object lhs, Object rhs)
    {
        if( lhs.toString().length() <= 0 )
            return 1;

        String tempstr = rhs.toString();
        if( tempstr.length() <= 0 )
            return -1;

        return lhs.toString().charAt(0) - tempstr.charAt(0);
    }
}
