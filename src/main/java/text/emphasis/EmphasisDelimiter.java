package text.emphasis;

import a3.e_2;

import d3.i;
import d3.u_2;
import d3.y_2;
import d3.z_2;

import g3.a_2;

/**
 * 描述：处理强调定界符<p/>
 * {@link a_2} 强调定界符处理器<p/>
 */
public final class EmphasisDelimiter implements a_2 {

    public final char delimiterChar;

    public EmphasisDelimiter(char delimiterChar) {
        this.delimiterChar = delimiterChar;
    }

    /**
     * @return 定界符字符
     */
    @Override
    public char a() {
        return delimiterChar;
    }

    /**
     * 计算本次使用的定界符数量
     *
     * @return 两侧长度之和为 3 的倍数（而闭标签长度不是）时为 0；两侧长度都 >= 2 时为 2（strong）；否则为 1（emphasis）
     */
    @Override
    public int b(e_2 opener, e_2 closer) {
        boolean b;
        // When either flag is set, a pair whose h values sum to a multiple of 3 gives 0 unless
        // closer.h is itself a multiple of 3. Example: h 1 and 2 sum to 3, giving 0; h 3 and 3 sum
        // to 6, but closer.h is 3, so the g checks run.
        if (opener.d || closer.c) {
            b = (opener.h + closer.h) % 3 == 0;
            if ((closer.h % 3 != 0) && b) {
                return 0;
            }
        }
        if (opener.g >= 2 && closer.g >= 2) {
            return 2;
        }
        return 1;
    }

    /**
     * 把开闭标签之间的节点移入新的强调节点，再插到开标签之后<p/>
     *
     * @param opener 开
     * @param closer 闭
     * @param delims 长度，1 为 emphasis，否则为 strong
     */
    @Override
    public void c(z_2 opener, z_2 closer, int delims) {
        String literal = String.valueOf(delimiterChar);
        u_2 delimChar;
        if (delims == 1) {
            delimChar = new i();
        } else {
            delimChar = new y_2();
        }
        u_2 tmp = opener.getNext();
        // next is read before moving tmp, because moving it may change its links. closer is never
        // moved, and the wrapper ends up right after opener.
        while (tmp != null && tmp != closer) {
            u_2 next = tmp.getNext();
            delimChar.appendChild(tmp);
            tmp = next;
        }
        opener.insertAfter(delimChar);
    }

    @Override
    public int d() {
        return 1;
    }

    /**
     * Returns the same character as a(), so both directions use one delimiter.
     */
    @Override
    public char e() {
        return delimiterChar;
    }
}
