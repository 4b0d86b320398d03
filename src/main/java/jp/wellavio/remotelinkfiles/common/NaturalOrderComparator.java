/*
 * Orders strings so that embedded numbers compare by value, ignoring case, with an optional
 * reversed order. compare normalizes both strings, then walks them together, skipping spaces and
 * zeros, handing each pair of digit runs to compareRight and otherwise comparing single
 * characters.
 */
package jp.wellavio.remotelinkfiles.common;

import java.util.Comparator;

import jp.wellavio.remotelinkfiles.utils.StringUtils;

public class NaturalOrderComparator<T> implements Comparator {
	private final boolean isReverse;

	/**
	 * コンストラクタ
	 * @param isReverse	逆順フラグ true:逆順 false:順番
	 */
	public NaturalOrderComparator(boolean isReverse) {
		this.isReverse = isReverse;
	}

	/**
	 * 先頭から続く数字列同士を比較します
	 */
	int compareRight(String left, String right) {
        // bias holds the result from the first differing digit and is used only when both runs
        // have the same length, since a longer run wins: compareRight("2", "10") sets bias to 1 on
        // '2' against '1', then returns -1 when the left run ends first.
        int bias = 0;
        int ia = 0;
        int ib = 0;

        for ( ;; ia++, ib++) {
            char ca = charAt(left, ia);
            char cb = charAt(right, ib);

            if (!Character.isDigit(ca) && !Character.isDigit(cb)) {
            	return bias;
            } else if (!Character.isDigit(ca)) {
            	return -1;
            } else if (!Character.isDigit(cb)) {
            	return 1;
            } else if (ca < cb) {
                if (bias == 0) {
                    bias = -1;
                }
            } else if (ca > cb) {
                if (bias == 0)
                    bias = +1;
            } else if (ca == 0 && cb == 0) {
                return bias;
            }
        }
    }

	/*
	 * (非 Javadoc)
	 * @see java.util.Comparator#compare(T, T)
	 */
	public int compare(Object _a, Object _b) {
		String a,b;
		// Reversing is done by swapping the operands, so every later rule applies unchanged.
		if (isReverse) {
			a = _b.toString();
			b = _a.toString();
		}
		else {
			a = _a.toString();
			b = _b.toString();
		}

		// 小文字に置換
		a = a.toLowerCase();
		b = b.toLowerCase();

		// 全角数字を半角に置換
		a = StringUtils.convertNumZenkaku2Hankaku(a, true);
		b = StringUtils.convertNumZenkaku2Hankaku(b, true);

		int ia = 0, ib = 0;
        int nza = 0, nzb = 0;
        char ca, cb;
        int result;

        while (true) {
            // 先頭のゼロの数
            nza = nzb = 0;

            ca = charAt(a, ia);
            cb = charAt(b, ib);

            // skip over leading spaces or zeros
            while (Character.isSpaceChar(ca) || ca == '0') {
            	if (ca == '0') {
            		nza++;
            	} else {
            		// ゼロ以外の文字が現れたら '0' のカウントをやり直し
            		nza = 0;
            	}

                ca = charAt(a, ++ia);
            }

            while (Character.isSpaceChar(cb) || cb == '0') {
            	if (cb == '0') {
            		nzb++;
            	} else {
            		// ゼロ以外の文字が現れたら '0' のカウントをやり直し
            		nzb = 0;
            	}

                cb = charAt(b, ++ib);
            }

            // 数字の比較.
            if (Character.isDigit(ca) && Character.isDigit(cb)) {
            	result = compareRight(a.substring(ia), b.substring(ib));
            	if (result != 0) {
                    return result;
                }
            }

            // The zero count decides only when both strings end straight after a run of zeros:
            // "a00" against "a0" returns 2 - 1 = 1. Counts reset at each step, so "007" against
            // "7" ends equal.
            if (ca == 0 && cb == 0) {
                // 文字列全体が一致していれば文字列のサイズを比較し、
                // ゼロの数が多い方を大きい .
            	return nza - nzb;
            }

            if (ca < cb) {
                return -1;
            } else if (ca > cb) {
                return + 1;
            }

            ++ia;
            ++ib;
        }
	}

    /**
     * Past the end it returns the character 0, which is not a digit and sorts below every other
     * character, so both loops stop there and a prefix sorts before the longer string.
     */
    static char charAt(String s, int i) {
        if (i >= s.length()) {
            return 0;
        }
        else {
            return s.charAt(i);
        }
    }
}
