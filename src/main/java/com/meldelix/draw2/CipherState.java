/*
 * Mutable holder of plain int fields, with no methods and no constructor logic. Code in this
 * package reads and writes the fields directly, so any code holding the same instance sees changes
 * made through it. Because the class is package-private and final, nothing outside this package
 * can reach or extend it.
 */
package com.meldelix.draw2;

/**
 * The 32-bit words that the block transforms built on one state read and update in place.
 */
final class CipherState {
    /**
     * Fields are neither volatile nor guarded, so sharing one instance across threads needs
     * outside synchronization. Java int arithmetic on these fields wraps silently at 32 bits
     * rather than failing.
     */
    int A, B, C, D, E, F, G, H, I, J, K, L;
    int M, N, O, P, Q, R, S, T, U, V, W, X;
    int Y, Z, a, aA, aB, aC, aD, aE, aF, aG, aH, aI;
    int aJ, aK, aL, aM, aN, aO, aP, aQ, aR, aS, aT, aU;
    int aV, aW, aX, aY, aZ, aa, ab, ac, ad, ae, af, ag;
    int ah, ai, aj, ak, al, am, an, ao, ap, aq, ar, as;
    int at, au, av, aw, ax, ay, az, b, bA, bB, bC, bD;
    int bE, bF, bG, bH, bI, bJ, bK, bL, bM, bN, bO, bP;
    int bQ, bR, bS, bT, bU, bV, bW, bX, bY, bZ, ba, bb;
    int bc, bd, be, bf, bg, bh, bi, bj, bk, bl, bm, bn;
    int bo, bp, bq, br, bs, bt, bu, bv, bw, bx, by, bz;
    int c, cA, cB, cC, cD, cE, cF, cG, ca, cb, cc, cd;
    int ce, cf, cg, ch, ci, cj, ck, cl, cm, cn, co, cp;
    int cq, cr, cs, ct, cu, cv, cw, cx, cy, cz, d, e;
    int f, g, h, i, j, k, l, m, n, o, p, q;
    int r, s0, s, s1, s2, s3, s4, s6, s7, s8, s9, s10;
    int s11, s12, s13, s14, s15, s16, s17, s18, s19, s20, s21, s22;
    int s23, s24, s25, s26, s27, s28, s29, s30, s31, s32, s33, s34;
    int s35, s36, s37, s38, s39, s40, s41, s42, s43, s44, s45, s46;
    int s47, s48, s49, s50, s51, s52, s54, s55, s56, s57, s58, s59;
    int s60, s61, s62, s63, s64, s65, s66, s67, s68, s69, s70, s71;
    int s72, s73, s74, s75, s76, s77, s78, s79, s80, s81, s83, s84;
    int s85, s86, s87, s88, s89, s90, s91, s92, s93, s94, s95, s96;
    int s97, s98, s99, s100, s101, s102, s103, s104, s105, s106, s107, s108;
    int s109, s110, s111, s112, s113, s114, s115, s116, s118, s119, s120, s121;
    int s122, s123, s124, s125, s126, s127, s128, s129, s130, s131, s132, s133;
    int s134, s135, s136, s137, s138, s139, s140, s141, s142, s143, s144, s145;
    int s146, s147, s148, s149, s150, s151, s152, s153, s154, s155, s156, s157;
    int s158, s159, s161, s162, s163, s164, s165, s166, s168, s169, s170, s171;
    int s172, s173, s175, s176, s177, s179, s180, s181, s182, s183, s184, s185;
    int s186, s187, s188, s189, s190, s191, s192, s193, s194, t, u, v;
    int w0, w, w1, w2, w3, w4, w5, w6, w7, w8, w10, w11;
    int w12, w13, w14, w15, w17, w18, w19, w20, w21, w23, w24, w26;
    int w27, w28, w29, w30, w31, w33, w34, w35, w36, w37, w38, w39;
    int w40, w41, w42, w43, w44, w45, w47, w48, w49, w50, w51, w52;
    int w53, w55, w56, w57, w58, w60, w63, w64, w65, w66, w67, w68;
    int w69, w70, w71, w72, w73, w74, w76, w78, w81, w82, w83, w84;
    int w85, w86, w87, w88, w89, w90, w91, w92, w93, w94, w95, w96;
    int w97, w98, w99, w100, w101, w102, w104, w105, w108, w109, w110, w111;
    int w112, w113, w114, w115, w117, w118, w119, w121, w122, w123, w124, w125;
    int w126, w127, w128, w130, w131, w132, w133, w134, w135, w136, w137, w138;
    int w139, w140, w141, w142, w143, w144, w146, w147, w148, w149, w150, w151;
    int w153, w154, w155, w156, w157, w158, w160, w161, w162, w163, w164, w165;
    int w166, w167, w168, w171, w172, w173, w174, w175, w176, w177, w178, w179;
    int w180, w181, w182, w183, w184, w185, w186, w187, x, y, z;
}
