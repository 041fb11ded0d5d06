package com.meldelix.draw2;

/**
 * Package-private and final, so only code in this package can create it and it cannot be
 * subclassed; all its work goes through transform and the state it was given.
 */
final
class RoundTransform2
implements BlockTransform {
    /**
     * Mutable working set shared with whoever built this object. The reference never changes, but
     * transform overwrites dozens of its fields on each call, and every other holder of the same
     * CipherState sees those writes.
     */
    final CipherState state;

    /**
     * Stores the caller's object itself rather than a copy, so this transform and the caller act
     * on one instance. A null argument is accepted here and only fails with a NullPointerException
     * at the first field access inside transform.
     */
    RoundTransform2(final CipherState state) {
        this.state = state;
    }

    /**
     * Each call starts from whatever the state holds on entry, including anything an earlier call
     * wrote. The body is a long run of unsynchronised read-modify-write steps, so calls that share
     * one CipherState must not run at the same time.
     */
    @Override
    public
    void transform(final byte[] input, final byte[] output) {
        // D with its T bits cleared. XOR-ing it into bT flips bT exactly where D is 1 and T is 0:
        // D=1, T=0 flips the bit, while D=1, T=1 leaves it. The next line reuses bo for another
        // value, so this order cannot be swapped.
        state.bo = state.D & ~state.T;
        state.bT = state.bo ^ state.bT;
        state.bo = state.ab | state.T;
        state.bo = state.aZ ^ state.bo;
        // aK holds T ^ D and has several uses. XOR with ab gives the three-way parity in bL, and
        // masking with ~ab gives az. It is read once more further down, where it is ORed with L.
        state.aK = state.T ^ state.D;
        state.bL = state.aK ^ state.ab;
        state.az = state.aK & ~state.ab;
        state.bJ = state.T & state.D;
        // These two steps give bJ & ab. The first keeps bJ without ab's bits, and XOR with bJ then
        // leaves only the bits ab also has. With bJ=1, ab=1 the steps give 0 then 1; with bJ=1,
        // ab=0 they give 1 then 0; bJ=0 gives 0 both times.
        state.bK = state.bJ & ~state.ab;
        state.bK = state.bJ ^ state.bK;
        state.cd = state.ab | state.bJ;
        state.cd = state.aZ ^ state.cd;
        state.bi = state.ab | state.bJ;
        // Since bJ is T & D, ~bJ & D keeps the D bits whose T bit is 0. That is the same mask bo
        // held at the top, rebuilt because bo has since been overwritten with aZ ^ (ab | T).
        state.ba = ~state.bJ & state.D;
        state.ap = state.ab | state.ba;
        state.ap = state.aZ ^ state.ap;
        // ci and bz each start from bJ & ~ab, the value bK held only briefly before it became bJ &
        // ab, so the mask is rebuilt rather than read back.
        state.ci = state.bJ & ~state.ab;
        state.ci = state.T ^ state.ci;
        state.bz = state.bJ & ~state.ab;
        state.bz = state.D ^ state.bz;
        // aE, au, bn and several later fields are read before this method assigns them, so their
        // first use takes the value present on entry. That makes their prior contents part of this
        // step's input.
        state.aE = state.aE & ~state.I;
        state.aE = state.aV ^ state.aE;
        state.au = state.I | state.au;
        state.au = state.aW ^ state.au;
        state.au = state.Y & ~state.au;
        state.au = state.aE ^ state.au;
        // Folds au into h, flipping h where au is 1. From here on h masks the L-dependent terms.
        // It is folded into once more near the end, so reads before and after that point see
        // different h values.
        state.h = state.au ^ state.h;
        // au is reused as scratch. A & I, XORed with c, is then pushed through bD, av and aH into
        // z, and each step folds the running value into the next field's incoming contents.
        state.au = state.A & state.I;
        state.au = state.c ^ state.au;
        state.bD = state.au ^ state.bD;
        state.av = state.bD ^ state.av;
        state.aH = state.av ^ state.aH;
        state.z = state.aH ^ state.z;
        state.aH = state.r & ~state.z;
        state.av = state.z | state.r;
        // (z | r) ^ r keeps the z bits where r is 0, so bD becomes z & ~r. For z=1, r=1 the OR
        // gives 1 and the XOR with r gives 0, while z=1, r=0 gives 1. Masked by H and cleared
        // where j is set, the result stays untouched until it is combined with av after b is
        // updated.
        state.bD = state.z | state.r;
        state.bD = state.r ^ state.bD;
        state.bD = state.H & ~state.bD;
        state.bD = state.bD & ~state.j;
        // bc ORs z into its value from entry and keeps that until bZ is XORed into it in the af
        // block below.
        state.bc = state.z | state.bc;
        state.bn = state.bn & ~state.I;
        state.bn = state.bZ ^ state.bn;
        state.bC = state.bn ^ state.bC;
        state.af = state.bC ^ state.af;
        // af has just been updated, and most masks in this block (bC, bn, aW, bp, bu, bI, ao) are
        // derived from af, often together with P. This step must therefore follow the XOR into af.
        state.bC = state.af & state.P;
        state.bR = state.bC ^ state.bR;
        // bR ends as af ^ ((bC ^ bR) | d). Wherever d is 1 the OR forces 1 and the bit ends as
        // ~af; elsewhere it is af ^ bC ^ the previous bR.
        state.bR = state.bR | state.d;
        state.bR = state.af ^ state.bR;
        state.bn = state.H & state.bC;
        state.bn = state.bC ^ state.bn;
        state.aY = state.bn ^ state.aY;
        state.aY = state.z | state.aY;
        // bn switches to P & ~bC. Since bC is af & P, this equals P & ~af, which bZ and au then
        // mask with H.
        state.bn = state.P & ~state.bC;
        state.bZ = state.H & ~state.bn;
        state.au = state.H & ~state.bn;
        state.au = state.d & ~state.au;
        state.aE = state.bn ^ state.H;
        state.aW = state.P & ~state.af;
        state.aW = state.H & state.aW;
        state.aV = state.d & ~state.aW;
        state.bp = state.af ^ state.bp;
        state.aw = state.bp | state.d;
        state.aw = state.z | state.aw;
        state.aw = state.bp ^ state.aw;
        state.aw = state.X | state.aw;
        state.bp = state.H & state.af;
        state.ae = state.bp & ~state.d;
        state.bu = state.af & ~state.P;
        state.bY = state.bu ^ state.bY;
        state.bu = state.d & state.bY;
        state.bu = state.z | state.bu;
        // bI is af | P and is read again for aV and bu below. ao first absorbs bI into its value
        // from entry, feeding au, and is then reset to af ^ P, which most of the remaining block
        // uses.
        state.bI = state.af | state.P;
        state.ao = state.bI ^ state.ao;
        state.au = state.ao ^ state.au;
        state.aY = state.au ^ state.aY;
        state.aV = state.bI ^ state.aV;
        state.aV = state.aV & ~state.z;
        state.au = state.d & ~state.af;
        state.ao = state.af ^ state.P;
        state.aD = state.H & state.ao;
        state.aD = state.bn ^ state.aD;
        state.aD = state.d & ~state.aD;
        state.aD = state.bp ^ state.aD;
        state.aD = state.aD & ~state.z;
        state.aD = state.ae ^ state.aD;
        state.aD = state.X | state.aD;
        state.aD = state.aY ^ state.aD;
        // bb absorbs this result by XOR. It is later read as the mask ~bb in the A-dependent
        // block, so this fold has to come first.
        state.bb = state.aD ^ state.bb;
        state.bN = state.ao ^ state.bN;
        state.bN = state.bN ^ state.d;
        state.bZ = state.ao ^ state.bZ;
        state.bZ = state.bZ & ~state.d;
        state.bZ = state.aE ^ state.bZ;
        state.bc = state.bZ ^ state.bc;
        state.bZ = state.d & state.ao;
        state.bZ = state.aE ^ state.bZ;
        state.aV = state.bZ ^ state.aV;
        state.bZ = state.H & state.ao;
        state.bZ = state.bC ^ state.bZ;
        state.bZ = state.bZ | state.d;
        state.bZ = state.bY ^ state.bZ;
        state.bu = state.bZ ^ state.bu;
        state.bu = state.bu & ~state.X;
        state.bu = state.bc ^ state.bu;
        // First of the outputs written back by XOR in this block: a here, then o and K a few steps
        // on. a is read again in the ak, G and q terms further down.
        state.a = state.bu ^ state.a;
        state.bu = state.H & ~state.ao;
        state.bu = state.bI ^ state.bu;
        state.bu = state.bu | state.d;
        state.bu = state.aW ^ state.bu;
        state.bu = state.bu & ~state.z;
        state.bu = state.bN ^ state.bu;
        state.aw = state.bu ^ state.aw;
        state.o = state.aw ^ state.o;
        state.bO = state.ao ^ state.bO;
        state.au = state.bO ^ state.au;
        state.au = state.z | state.au;
        state.au = state.bR ^ state.au;
        state.au = state.au | state.X;
        state.au = state.aV ^ state.au;
        // K absorbs au. au is then immediately reused to hold g | K, which stays untouched through
        // the whole L, t and y section and is only consumed when the S and g block XORs ah into
        // it.
        state.K = state.au ^ state.K;
        state.au = state.g | state.K;
        state.ah = state.bA | state.ah;
        state.ah = state.s ^ state.ah;
        // W is updated by XOR, and the following steps mask the entry values of as, bU, bB and aP
        // with it, later also bd, bh and bl. W keeps this value until it is reassigned from aA and
        // ar after S is computed.
        state.W = state.ah ^ state.W;
        state.as = state.as & state.W;
        state.as = state.bt ^ state.as;
        state.bU = ~state.bU & state.W;
        state.bU = state.bs ^ state.bU;
        state.bU = state.bU & ~state.aI;
        state.bB = ~state.bB & state.W;
        state.bB = state.bX ^ state.bB;
        state.aP = ~state.aP & state.W;
        state.aP = state.bk ^ state.aP;
        state.aP = state.aI | state.aP;
        state.aP = state.as ^ state.aP;
        // L is updated here and again much later. Every mask in between, including those with aZ,
        // bQ, f and v, uses this intermediate L.
        state.L = state.aP ^ state.L;
        state.aP = state.L | state.aZ;
        state.aP = state.cb ^ state.aP;
        state.aP = state.h & ~state.aP;
        // bL, which held T ^ D ^ ab, now also absorbs L, giving the four-way parity that finishes
        // bK a few steps below.
        state.bL = state.bL ^ state.L;
        state.cb = state.L & ~state.bQ;
        state.cb = state.bK ^ state.cb;
        state.as = state.cb & state.h;
        state.as = state.cb ^ state.as;
        state.as = state.aj & ~state.as;
        state.bi = state.L | state.bi;
        state.bi = state.az ^ state.bi;
        state.bi = state.h & state.bi;
        state.cd = state.cd & ~state.L;
        state.cd = state.aL ^ state.cd;
        state.cd = state.h & ~state.cd;
        state.bo = state.L & ~state.bo;
        state.bo = state.bQ ^ state.bo;
        state.cd = state.bo ^ state.cd;
        state.cc = state.cc & ~state.L;
        state.cc = state.ab ^ state.cc;
        state.aP = state.cc ^ state.aP;
        state.aP = state.aj & state.aP;
        state.bK = state.bK & ~state.L;
        state.bK = state.bJ ^ state.bK;
        state.bK = state.h & ~state.bK;
        state.bK = state.bL ^ state.bK;
        state.aP = state.bK ^ state.aP;
        // c is folded into, and the next lines derive masks of bF and c. aP, bK and cc all start
        // as bF | c, while bo becomes (c | bF) ^ bF, which is c & ~bF: 1 for c=1, bF=0, and 0 for
        // c=1, bF=1.
        state.c = state.aP ^ state.c;
        state.aP = state.bF | state.c;
        state.bK = state.bF | state.c;
        state.bL = state.bF & ~state.c;
        state.cc = state.bF | state.c;
        state.bo = state.c | state.bF;
        state.bo = state.bF ^ state.bo;
        // First write to aZ in this method. Its earlier reads (in bo, cd and ap near the top and
        // in aP after L) all used the value from entry.
        state.aZ = state.L | state.aZ;
        state.aZ = state.bT ^ state.aZ;
        state.ap = state.L | state.ap;
        state.ap = state.bQ ^ state.ap;
        state.bi = state.ap ^ state.bi;
        state.ap = state.v & ~state.L;
        state.bQ = state.bQ & ~state.L;
        state.bQ = state.ci ^ state.bQ;
        // ci is first L | f and is then masked to L & ~f. The OR form comes first because bT and
        // aL both need v & (L | f) before f is cleared.
        state.ci = state.L | state.f;
        state.bT = state.v & state.ci;
        state.aL = state.v & state.ci;
        state.ci = state.ci & ~state.f;
        state.bT = state.ci ^ state.bT;
        state.bT = state.D & ~state.bT;
        state.ci = state.v & ~state.L;
        state.cb = state.v & state.L;
        state.bk = state.f & ~state.L;
        state.aL = state.bk ^ state.aL;
        state.aX = state.aL ^ state.aX;
        state.aX = state.aG & state.aX;
        state.bk = state.v & state.bk;
        state.bk = state.f ^ state.bk;
        state.aL = state.L & state.f;
        state.cb = state.aL ^ state.cb;
        state.cb = state.D & ~state.cb;
        state.cb = state.bk ^ state.cb;
        state.bX = state.v & state.aL;
        state.bX = state.D & ~state.bX;
        state.bX = state.bq ^ state.bX;
        state.aX = state.bX ^ state.aX;
        // Splits aX by br into two forms: bX = aX | br and aX = br & aX. Both are finished later
        // by XOR with bs, so bX carries the OR form and aX the AND form of the same intermediate.
        state.bX = state.aX | state.br;
        state.aX = state.br & state.aX;
        state.bq = state.v & ~state.aL;
        state.bq = state.D & ~state.bq;
        state.bs = state.v & ~state.aL;
        state.bs = state.L ^ state.bs;
        state.aS = state.bs ^ state.aS;
        state.aS = state.aG & ~state.aS;
        state.ci = state.aL ^ state.ci;
        state.bs = state.D & state.ci;
        state.bs = state.bk ^ state.bs;
        state.bs = state.aG & ~state.bs;
        state.ci = state.D & state.ci;
        state.aL = state.f & ~state.aL;
        state.ap = state.aL ^ state.ap;
        state.ci = state.ap ^ state.ci;
        state.ci = state.aG & ~state.ci;
        state.ci = state.cb ^ state.ci;
        state.aL = state.v & ~state.aL;
        state.aL = state.L ^ state.aL;
        state.bT = state.aL ^ state.bT;
        state.aS = state.bT ^ state.aS;
        state.bT = state.aS | state.br;
        state.bT = state.ci ^ state.bT;
        state.bT = state.bT ^ state.W;
        // cc still holds bF | c, so ~cc & bT keeps the bT bits where both bF and c are 0. For
        // bF=0, c=0, bT=1 the result is 1; a set bit in bF or c clears it.
        state.cc = ~state.cc & state.bT;
        state.aS = state.br & state.aS;
        state.aS = state.ci ^ state.aS;
        state.I = state.aS ^ state.I;
        state.aS = state.bo & ~state.I;
        state.bq = state.aL ^ state.bq;
        state.bs = state.bq ^ state.bs;
        state.aX = state.bs ^ state.aX;
        state.aa = state.aX ^ state.aa;
        state.bX = state.bs ^ state.bX;
        state.ak = state.bX ^ state.ak;
        // ~a & ak, XORed with a, becomes a | ak: where a is 1 the XOR returns 1, and where a is 0
        // it returns ak.
        state.bX = ~state.a & state.ak;
        state.bX = state.a ^ state.bX;
        state.bs = state.ak & state.a;
        state.aK = state.L | state.aK;
        state.aK = state.bz ^ state.aK;
        state.aK = ~state.aK & state.h;
        state.aK = state.bQ ^ state.aK;
        state.as = state.aK ^ state.as;
        state.w = state.as ^ state.w;
        state.aU = state.L | state.aU;
        state.aU = state.az ^ state.aU;
        state.aU = ~state.aU & state.h;
        state.aU = state.ba ^ state.aU;
        state.aU = state.aj & ~state.aU;
        state.aU = state.bi ^ state.aU;
        // After e absorbs aU, masks of e and u are formed. aU is e & u, so bi = ~aU & u reduces to
        // u & ~e, the same value as as. ba is e & ~u, bQ is their XOR and bz their OR, and aX = ~u
        // & bz reduces to e & ~u again.
        state.e = state.aU ^ state.e;
        state.aU = state.e & state.u;
        state.bi = ~state.aU & state.u;
        state.ba = ~state.u & state.e;
        state.az = ~state.K & state.ba;
        state.as = ~state.e & state.u;
        state.aK = state.K & state.as;
        state.bQ = state.e ^ state.u;
        state.bz = state.u | state.e;
        state.aX = ~state.u & state.bz;
        state.bJ = state.L | state.bJ;
        state.bJ = state.bj ^ state.bJ;
        state.bJ = state.bJ & state.h;
        state.bJ = state.aZ ^ state.bJ;
        state.bJ = state.bJ & state.aj;
        state.bJ = state.cd ^ state.bJ;
        // q takes its new value here. It is combined with G right after G is updated, so this must
        // come before the G masks.
        state.q = state.bJ ^ state.q;
        state.bd = ~state.bd & state.W;
        state.bd = state.n ^ state.bd;
        state.bd = state.aI | state.bd;
        state.bh = state.bh & state.W;
        state.bh = state.bg ^ state.bh;
        state.bU = state.bh ^ state.bU;
        state.p = state.bU ^ state.p;
        // bU now holds p ^ N, the base for the p, N, aj, F and x terms in this block. bh, bV, bg
        // and n are each reassigned several times here, so each read must use the nearest
        // assignment above it.
        state.bU = state.p ^ state.N;
        state.bh = state.bU & state.F;
        state.bh = state.bV ^ state.bh;
        state.at = state.bh ^ state.at;
        state.bh = state.p & ~state.aj;
        state.bV = state.aj | state.bh;
        state.bV = ~state.N & state.bV;
        state.bg = ~state.N & state.bh;
        state.bg = state.bh ^ state.bg;
        state.bg = state.bg & state.F;
        state.n = state.bh ^ state.N;
        state.n = state.F & state.n;
        state.bh = state.N | state.bh;
        state.bJ = state.p ^ state.aj;
        // bG absorbs p ^ aj and keeps that value until it is XORed with bM & F later in this
        // block.
        state.bG = state.bJ ^ state.bG;
        state.cd = ~state.N & state.p;
        state.aq = state.cd ^ state.aq;
        state.aq = ~state.x & state.aq;
        state.cd = ~state.N & state.p;
        state.cd = state.bJ ^ state.cd;
        state.cd = state.cd & state.F;
        state.cd = state.bV ^ state.cd;
        state.cd = state.x | state.cd;
        state.bV = state.p | state.aj;
        state.aZ = state.F & ~state.bV;
        state.aZ = state.bU ^ state.aZ;
        state.aB = state.aZ ^ state.aB;
        state.bV = state.N | state.bV;
        state.bV = state.p ^ state.bV;
        state.aZ = ~state.p & state.aj;
        state.bU = ~state.aZ & state.aj;
        state.bU = state.N | state.bU;
        state.bU = state.aZ ^ state.bU;
        state.bU = state.F & state.bU;
        state.bU = state.bJ ^ state.bU;
        state.ce = state.bU ^ state.ce;
        state.ay = state.aZ ^ state.ay;
        state.ay = ~state.x & state.ay;
        state.ay = state.bg ^ state.ay;
        state.ay = ~state.ay & state.h;
        state.ay = state.aB ^ state.ay;
        // G is updated, and the next lines build its masks with q. ay is G & ~q; aB = ~ay & G
        // reduces to G & q, as does bU. bq is q & ~G, bj and aL are q | G, and ci is their XOR.
        state.G = state.ay ^ state.G;
        state.ay = ~state.q & state.G;
        state.aB = ~state.ay & state.G;
        state.bg = state.a | state.G;
        state.bU = state.G & state.q;
        state.bJ = state.bU & state.a;
        state.bj = state.q | state.G;
        state.bq = ~state.G & state.q;
        state.aL = state.bq | state.G;
        state.ci = state.q ^ state.G;
        state.cb = state.a | state.ci;
        state.aZ = state.N | state.aZ;
        state.n = state.aZ ^ state.n;
        state.bM = state.n ^ state.bM;
        state.bM = state.h & state.bM;
        state.bM = state.ce ^ state.bM;
        // Y is rewritten here. Its earlier use, masking au near the top, read the value on entry;
        // its later uses as a mask in the A-dependent block read this one.
        state.Y = state.bM ^ state.Y;
        state.bM = state.p & state.aj;
        state.bh = state.bM ^ state.bh;
        state.bh = state.F | state.bh;
        state.bh = state.by ^ state.bh;
        state.aQ = state.bh ^ state.aQ;
        state.aQ = state.aQ & state.h;
        state.aQ = state.at ^ state.aQ;
        // C is updated and, together with g and K, fixes the masks aQ, at, bh, by, ce and n. ce
        // and by are both set to ~K & (g & ~C), so they start equal.
        state.C = state.aQ ^ state.C;
        state.aQ = state.C | state.g;
        state.aQ = ~state.aQ & state.K;
        state.at = state.C | state.K;
        state.bh = state.C | state.g;
        state.by = ~state.C & state.g;
        state.ce = ~state.K & state.by;
        state.by = ~state.K & state.by;
        state.n = ~state.C & state.g;
        state.bM = ~state.N & state.bM;
        state.aZ = state.bM & state.F;
        state.aZ = state.bG ^ state.aZ;
        state.aq = state.aZ ^ state.aq;
        state.aq = ~state.aq & state.h;
        state.bM = ~state.bM & state.F;
        state.bM = state.bV ^ state.bM;
        state.cd = state.bM ^ state.cd;
        state.aq = state.cd ^ state.aq;
        // ac absorbs aq, after which aq is reused to hold ac with a's bits cleared.
        state.ac = state.aq ^ state.ac;
        state.aq = ~state.a & state.ac;
        state.bl = state.W & ~state.bl;
        state.bl = state.aR ^ state.bl;
        state.bd = state.bl ^ state.bd;
        // t is updated, and the block below builds terms from t, l, d, J, aN, aO, bE, bm and bv,
        // masked by af and B. aN, bm and bE are rewritten partway through, so later reads see
        // their new values.
        state.t = state.bd ^ state.t;
        state.bd = ~state.t & state.d;
        state.bd = state.bE ^ state.bd;
        state.bd = state.bd & ~state.l;
        state.cg = state.t | state.cg;
        state.cg = state.aN ^ state.cg;
        state.cg = state.cg ^ state.l;
        state.bl = ~state.t & state.aO;
        state.bl = state.bm ^ state.bl;
        state.aR = state.t | state.aN;
        state.aR = state.d ^ state.aR;
        state.be = state.aR ^ state.be;
        state.aR = ~state.t & state.J;
        state.aR = state.aO ^ state.aR;
        state.aR = state.aR & state.l;
        state.cd = state.t | state.J;
        state.cd = state.aN ^ state.cd;
        state.cd = state.l | state.cd;
        state.bM = state.t | state.J;
        state.bV = state.bm ^ state.t;
        state.bV = ~state.bV & state.l;
        state.bV = state.bM ^ state.bV;
        state.bV = state.af | state.bV;
        state.bM = ~state.t & state.d;
        state.bM = state.l | state.bM;
        state.aZ = ~state.t & state.bE;
        // bE ^ (~t & bE) keeps the bE bits where t is 1. For t=1 the masked term is 0 and bE
        // passes through; for t=0 the two equal terms cancel to 0.
        state.aZ = state.bE ^ state.aZ;
        state.bw = state.aZ ^ state.bw;
        state.bw = state.af | state.bw;
        state.bd = state.aZ ^ state.bd;
        state.bd = state.af | state.bd;
        state.aR = state.aZ ^ state.aR;
        state.aR = ~state.af & state.aR;
        state.aR = state.t ^ state.aR;
        state.aR = ~state.aR & state.B;
        state.cf = state.aZ ^ state.cf;
        state.aZ = state.l | state.t;
        state.bV = state.aZ ^ state.bV;
        state.bV = ~state.bV & state.B;
        state.aZ = ~state.t & state.bm;
        state.aZ = state.J ^ state.aZ;
        state.aZ = state.aZ & state.l;
        state.aZ = state.J ^ state.aZ;
        state.aZ = state.af | state.aZ;
        state.bG = state.t | state.aN;
        state.bE = ~state.t & state.bE;
        state.bE = state.aO ^ state.bE;
        state.ax = state.bE ^ state.ax;
        state.ax = ~state.af & state.ax;
        state.ax = state.cg ^ state.ax;
        state.cg = ~state.t & state.bv;
        state.cg = state.d ^ state.cg;
        state.cg = state.cg & state.l;
        state.cg = state.bG ^ state.cg;
        state.bw = state.cg ^ state.bw;
        state.bm = ~state.t & state.bm;
        state.bm = state.aN ^ state.bm;
        state.aN = state.l & ~state.bm;
        state.aN = state.bl ^ state.aN;
        state.aZ = state.aN ^ state.aZ;
        state.bV = state.aZ ^ state.bV;
        // Q, M and y receive the results of the t block by XOR. y in particular feeds the long c,
        // bF, bT and G section that follows.
        state.Q = state.bV ^ state.Q;
        state.bM = state.bm ^ state.bM;
        state.bd = state.bM ^ state.bd;
        state.aR = state.bd ^ state.aR;
        state.M = state.aR ^ state.M;
        state.ch = state.t | state.ch;
        state.ch = state.bv ^ state.ch;
        state.cd = state.ch ^ state.cd;
        state.cd = ~state.af & state.cd;
        state.cd = state.cf ^ state.cd;
        state.cd = ~state.cd & state.B;
        state.cd = state.bw ^ state.cd;
        state.y = state.cd ^ state.y;
        // cd becomes c | y and is folded into aP, which in turn goes into cc. cc therefore depends
        // both on the earlier bF | c mask and on this OR.
        state.cd = state.c | state.y;
        state.aP = state.cd ^ state.aP;
        state.cc = state.aP ^ state.cc;
        state.cc = ~state.cc & state.G;
        state.cd = state.bF | state.cd;
        state.cd = state.bT | state.cd;
        state.aL = state.y & state.aL;
        state.aL = state.G ^ state.aL;
        state.bw = state.bF | state.y;
        state.cf = state.y & state.bq;
        state.bv = state.c ^ state.y;
        state.aR = state.bT | state.bv;
        state.bd = ~state.bF & state.bv;
        state.bd = state.c ^ state.bd;
        state.bM = state.bv ^ state.bF;
        state.bm = ~state.bF & state.bv;
        state.bV = state.y & state.G;
        state.bV = state.a | state.bV;
        state.bV = state.aL ^ state.bV;
        state.aL = ~state.y & state.c;
        state.aZ = ~state.bF & state.aL;
        state.aZ = ~state.bT & state.aZ;
        state.cd = state.aL ^ state.cd;
        state.cd = ~state.cd & state.G;
        state.aN = state.aL | state.y;
        state.bl = state.aN ^ state.bF;
        state.aZ = state.bl ^ state.aZ;
        state.aL = state.aL & ~state.bT;
        state.aL = state.aP ^ state.aL;
        state.aL = state.G & state.aL;
        state.aL = state.aZ ^ state.aL;
        state.aZ = state.y & state.c;
        state.aP = state.aZ & ~state.bT;
        state.aP = state.bd ^ state.aP;
        state.aP = ~state.aP & state.G;
        state.bl = ~state.bF & state.aZ;
        state.bl = state.aZ ^ state.bl;
        state.aR = state.bl ^ state.aR;
        state.aR = ~state.aR & state.G;
        state.bl = state.bl & ~state.bT;
        state.bl = state.bw ^ state.bl;
        state.aP = state.bl ^ state.aP;
        state.aZ = state.bT | state.aZ;
        state.aZ = state.bM ^ state.aZ;
        state.cd = state.aZ ^ state.cd;
        state.aZ = state.ci ^ state.y;
        state.bM = ~state.bq & state.y;
        state.bM = state.bU ^ state.bM;
        state.bl = state.y & state.bU;
        state.cb = state.bl ^ state.cb;
        state.bl = ~state.bF & state.y;
        state.bK = state.y ^ state.bK;
        state.bw = state.bT & ~state.bK;
        state.bw = state.bd ^ state.bw;
        state.aR = state.bw ^ state.aR;
        state.bw = ~state.ci & state.y;
        state.bw = state.ci ^ state.bw;
        state.bj = ~state.bj & state.y;
        state.bj = state.bq ^ state.bj;
        state.bd = ~state.c & state.y;
        // bd is y & ~c, so ~bd & y is y & c. For y=1, c=1, bd is 0 and cg is 1; for y=1, c=0, bd
        // is 1 and cg is 0.
        state.cg = ~state.bd & state.y;
        state.bG = state.bF | state.cg;
        state.bG = state.bv ^ state.bG;
        state.bG = state.bG & ~state.bT;
        state.bG = state.bK ^ state.bG;
        state.cc = state.bG ^ state.cc;
        state.bm = state.cg ^ state.bm;
        state.bl = state.cg ^ state.bl;
        state.cg = ~state.bF & state.bd;
        // These two steps give bd & bF: ~bF & bd is the part of bd outside bF, and XOR with bd
        // leaves the part inside. The next pair, bd ^ (bF | bd), gives bF & ~bd.
        state.cg = state.bd ^ state.cg;
        state.bG = ~state.cg & state.G;
        state.bK = state.bF | state.bd;
        state.bK = state.bd ^ state.bK;
        state.bK = ~state.bK & state.bT;
        state.bK = state.bv ^ state.bK;
        state.bG = state.bK ^ state.bG;
        state.bK = state.bT | state.bd;
        state.bK = state.bl ^ state.bK;
        state.bK = state.bK & state.G;
        state.bK = state.cg ^ state.bK;
        state.bd = state.bF | state.bd;
        state.bd = state.aN ^ state.bd;
        state.bd = state.bT | state.bd;
        state.bd = state.bm ^ state.bd;
        state.bd = state.bd ^ state.G;
        // ay still holds G & ~q from the G block, so these masks read that value. ay is only
        // refreshed a few steps later, to (ay & y) ^ G.
        state.bm = ~state.ay & state.y;
        state.bm = state.aB ^ state.bm;
        state.aN = state.a | state.bm;
        state.aN = state.bj ^ state.aN;
        state.bm = state.a | state.bm;
        state.bm = state.ay ^ state.bm;
        state.bj = ~state.G & state.y;
        state.bj = state.bq ^ state.bj;
        state.bj = state.a | state.bj;
        state.bj = state.bM ^ state.bj;
        state.aB = ~state.aB & state.y;
        state.aB = state.ci ^ state.aB;
        state.aB = state.a | state.aB;
        state.aB = state.cf ^ state.aB;
        state.cf = ~state.G & state.y;
        // G ^ (~G & y) equals G | y: where G is 1 the result is 1, and where G is 0 it is y.
        state.cf = state.G ^ state.cf;
        state.ci = ~state.a & state.cf;
        state.ci = state.y ^ state.ci;
        state.cf = state.a | state.cf;
        state.ay = state.ay & state.y;
        state.ay = state.G ^ state.ay;
        state.cf = state.ay ^ state.cf;
        state.bM = state.a | state.ay;
        state.bM = state.aZ ^ state.bM;
        state.bq = ~state.G & state.y;
        state.bq = state.a | state.bq;
        state.bq = state.bw ^ state.bq;
        state.bU = state.y & state.bU;
        state.bU = state.q ^ state.bU;
        state.bU = state.a & state.bU;
        state.bU = state.aZ ^ state.bU;
        state.aJ = state.ch ^ state.aJ;
        state.aJ = state.af | state.aJ;
        state.aJ = state.be ^ state.aJ;
        state.aJ = state.aJ & state.B;
        state.aJ = state.ax ^ state.aJ;
        // S is updated and, with g, C and K, gives the masks in this block. aJ, ax, be, bl, bh and
        // ap are each reassigned several times, so every read takes the nearest assignment above
        // it.
        state.S = state.aJ ^ state.S;
        state.aJ = ~state.g & state.S;
        state.ax = ~state.S & state.g;
        state.be = ~state.C & state.ax;
        state.be = state.ax ^ state.be;
        state.be = ~state.K & state.be;
        state.ax = ~state.C & state.ax;
        state.ax = state.aJ ^ state.ax;
        state.ch = ~state.K & state.ax;
        state.ax = ~state.K & state.ax;
        state.aZ = state.S ^ state.g;
        state.bw = ~state.C & state.aZ;
        state.cg = state.S & state.g;
        state.bl = ~state.cg & state.g;
        state.at = state.bl ^ state.at;
        state.bv = state.C | state.bl;
        state.bv = state.aJ ^ state.bv;
        state.bv = state.bv ^ state.K;
        state.bh = state.bl ^ state.bh;
        state.bE = ~state.K & state.bh;
        state.ax = state.bh ^ state.ax;
        state.n = state.cg ^ state.n;
        state.ce = state.n ^ state.ce;
        state.aO = ~state.C & state.cg;
        state.aO = ~state.K & state.aO;
        state.aO = state.bl ^ state.aO;
        state.bl = state.C | state.cg;
        state.ap = state.g | state.S;
        state.bk = ~state.C & state.ap;
        state.bt = state.C | state.ap;
        // (C | ap) ^ ap leaves C & ~ap, which is then flipped wherever K is 1. For C=1, ap=0, K=1
        // the result is 0.
        state.bt = state.ap ^ state.bt;
        state.bt = state.bt ^ state.K;
        state.ah = state.C | state.ap;
        state.ah = state.aJ ^ state.ah;
        // au still holds g | K from the block that updated K, and is now combined with ah before
        // ai masks it. Moving that earlier assignment past this point would change the value read
        // here.
        state.au = state.ah ^ state.au;
        state.ah = ~state.C & state.ap;
        state.ah = state.cg ^ state.ah;
        state.ah = ~state.K & state.ah;
        state.aJ = ~state.g & state.ap;
        state.ch = state.aJ ^ state.ch;
        state.bw = state.aJ ^ state.bw;
        state.by = state.bw ^ state.by;
        state.bw = state.K & ~state.bw;
        state.bw = state.bh ^ state.bw;
        state.bh = state.C | state.aJ;
        state.bh = state.cg ^ state.bh;
        state.bE = state.bh ^ state.bE;
        state.bk = state.aJ ^ state.bk;
        state.bk = state.K | state.bk;
        state.bk = state.n ^ state.bk;
        state.ap = state.C | state.ap;
        state.ap = state.aZ ^ state.ap;
        state.ah = state.ap ^ state.ah;
        // W, still holding its value from the start of the W section, is replaced. It is first
        // masked by aA's value on entry, then XORed with ar's value on entry, and the result folds
        // into aI and then b.
        state.W = state.aA & state.W;
        state.W = state.ar ^ state.W;
        state.aI = state.W | state.aI;
        state.aI = state.bB ^ state.aI;
        state.b = state.aI ^ state.b;
        state.aI = state.r & state.b;
        state.bB = ~state.aI & state.r;
        state.bB = state.z | state.bB;
        state.bB = state.H & state.bB;
        state.av = state.aI ^ state.av;
        state.av = ~state.av & state.H;
        state.bD = state.av ^ state.bD;
        state.bD = state.al | state.bD;
        state.av = ~state.z & state.aI;
        // aI ^ (~z & aI) keeps the aI bits where z is 1, that is aI & z. For aI=1, z=0 the two
        // terms cancel.
        state.av = state.aI ^ state.av;
        state.aI = state.H & state.av;
        state.av = ~state.av & state.H;
        // Nothing between the fold into aI and here reads W, so W becomes scratch for b ^ r and
        // its combinations with z.
        state.W = state.b ^ state.r;
        state.ar = state.z | state.W;
        state.aA = state.z | state.W;
        // W ^ (z | W) gives z & ~W, and the following W ^ (~z & W) gives W & z. Both feed the H
        // and j masks for aA, aI and bB.
        state.aA = state.W ^ state.aA;
        state.aA = ~state.aA & state.H;
        state.ap = ~state.z & state.W;
        state.ap = state.W ^ state.ap;
        state.aI = state.ap ^ state.aI;
        state.bB = state.ap ^ state.bB;
        state.aH = state.W ^ state.aH;
        state.aA = state.aH ^ state.aA;
        state.aA = state.j | state.aA;
        state.aA = state.bB ^ state.aA;
        state.aA = state.al | state.aA;
        state.bB = state.H & state.aH;
        state.aH = ~state.H & state.aH;
        state.W = state.z | state.W;
        state.W = state.b ^ state.W;
        state.ap = state.b & ~state.r;
        state.ap = state.ap ^ state.z;
        state.aH = state.ap ^ state.aH;
        state.aZ = state.z | state.b;
        state.aZ = ~state.aZ & state.H;
        state.aZ = state.W ^ state.aZ;
        state.aZ = ~state.j & state.aZ;
        state.W = state.b | state.r;
        state.n = state.H & state.W;
        state.n = state.ap ^ state.n;
        state.aZ = state.n ^ state.aZ;
        state.W = ~state.r & state.W;
        state.bB = state.W ^ state.bB;
        state.bB = state.j | state.bB;
        state.bB = state.aI ^ state.bB;
        state.bB = state.al & state.bB;
        state.an = state.b | state.an;
        state.an = state.aT ^ state.an;
        // ai absorbs an. The following terms mask the S-block results at, aQ, bl, ah, au and ce
        // with ai and w, so those results must be complete before this point.
        state.ai = state.an ^ state.ai;
        state.an = state.M | state.ai;
        state.by = state.ai & ~state.by;
        state.by = state.ax ^ state.by;
        state.at = state.ai & state.at;
        state.at = state.be ^ state.at;
        state.at = state.at | state.aa;
        state.be = state.ai & ~state.w;
        state.ax = state.w | state.be;
        state.aQ = ~state.aQ & state.ai;
        state.aQ = state.bE ^ state.aQ;
        state.bl = ~state.bl & state.ai;
        state.bl = state.ch ^ state.bl;
        state.bl = state.aa | state.bl;
        state.ch = state.w | state.ai;
        state.aO = state.ai & state.aO;
        state.aO = state.bv ^ state.aO;
        state.at = state.aO ^ state.at;
        // d is rewritten here. Every earlier mask using d, in the af, bp, bZ and t blocks, saw its
        // value on entry.
        state.d = state.at ^ state.d;
        state.ah = ~state.ah & state.ai;
        state.ah = state.bw ^ state.ah;
        state.bl = state.ah ^ state.bl;
        state.bl = state.bl ^ state.r;
        state.ah = state.ai & state.w;
        state.bw = state.w & ~state.ai;
        state.at = ~state.bw & state.M;
        state.aO = ~state.bw & state.w;
        state.au = state.ai & state.au;
        state.au = state.bt ^ state.au;
        state.au = state.aa | state.au;
        state.au = state.aQ ^ state.au;
        // x, f, k and i are each updated by XOR in turn. f and i are then read by the masks that
        // follow, with i masking the values prepared in the y block.
        state.x = state.au ^ state.x;
        state.ce = state.ai & state.ce;
        state.ce = state.bk ^ state.ce;
        state.ce = ~state.aa & state.ce;
        state.ce = state.by ^ state.ce;
        state.f = state.ce ^ state.f;
        state.ce = state.ai ^ state.w;
        state.bx = state.b | state.bx;
        state.bx = state.aC ^ state.bx;
        state.k = state.bx ^ state.k;
        state.bx = ~state.z & state.b;
        state.bx = state.r ^ state.bx;
        state.av = state.bx ^ state.av;
        state.bx = state.z | state.b;
        // b ^ (z | b) leaves z & ~b; for z=1, b=1 the result is 0.
        state.bx = state.b ^ state.bx;
        state.aC = ~state.bx & state.H;
        state.aC = state.ar ^ state.aC;
        state.aC = state.j | state.aC;
        state.bH = state.b | state.bH;
        state.bH = state.bW ^ state.bH;
        state.i = state.bH ^ state.i;
        state.bV = state.i & state.bV;
        state.bV = state.bm ^ state.bV;
        state.bV = state.ak & state.bV;
        state.cb = state.i & state.cb;
        state.cb = state.aB ^ state.cb;
        state.cb = state.cb | state.ak;
        state.ay = state.i & state.ay;
        state.ay = state.bJ ^ state.ay;
        state.ay = state.ak | state.ay;
        state.bq = state.i & state.bq;
        state.bq = state.aN ^ state.bq;
        state.bq = ~state.ak & state.bq;
        state.cf = state.i & state.cf;
        state.cf = state.bj ^ state.cf;
        state.ay = state.cf ^ state.ay;
        // P, B and F are written here. P was read throughout the af block with its value on entry;
        // only the final af-dependent masks below see the new one.
        state.P = state.ay ^ state.P;
        state.ci = state.i & ~state.ci;
        state.ci = state.bM ^ state.ci;
        state.cb = state.ci ^ state.cb;
        state.B = state.cb ^ state.B;
        state.cb = ~state.B & state.f;
        // f ^ (~B & f) keeps the f bits where B is 1, so cb is f & B, while cf just below takes
        // the complementary f & ~B.
        state.cb = state.f ^ state.cb;
        state.bM = state.B | state.f;
        state.ay = state.f ^ state.B;
        state.cf = ~state.B & state.f;
        state.bV = state.ci ^ state.bV;
        state.F = state.bV ^ state.F;
        state.bg = state.i & state.bg;
        state.bg = state.bU ^ state.bg;
        state.bq = state.bg ^ state.bq;
        state.aG = state.bq ^ state.aG;
        state.bq = state.f | state.aG;
        state.bg = ~state.aG & state.f;
        state.am = ~state.b & state.am;
        state.am = state.bP ^ state.am;
        state.ag = state.am ^ state.ag;
        state.am = state.Q & state.ag;
        state.bP = state.I ^ state.ag;
        state.bU = state.Q & state.bP;
        state.bV = state.I & ~state.ag;
        state.ci = state.ag | state.bV;
        state.bj = state.I | state.ag;
        state.aN = state.ag & ~state.I;
        state.bJ = state.ag & ~state.aN;
        state.aB = state.Y & ~state.aN;
        state.bm = ~state.z & state.b;
        state.bH = ~state.H & state.bm;
        state.bH = state.j | state.bH;
        state.bH = state.aH ^ state.bH;
        state.bD = state.bH ^ state.bD;
        // O, p, L, t and A are updated in sequence, each from masks built above it. L and t
        // receive their second write here, so later masks of L and t use these values.
        state.O = state.bD ^ state.O;
        state.bK = state.O & ~state.bK;
        state.bK = state.bG ^ state.bK;
        state.p = state.bK ^ state.p;
        state.bK = ~state.x & state.p;
        state.bG = state.F | state.p;
        state.bD = state.x & state.p;
        state.aL = state.O & ~state.aL;
        state.aL = state.cc ^ state.aL;
        state.aL = state.aL ^ state.b;
        state.cc = state.aL & state.bl;
        state.aR = state.O & ~state.aR;
        state.aR = state.bd ^ state.aR;
        state.L = state.aR ^ state.L;
        state.aR = ~state.f & state.L;
        state.bd = state.f | state.L;
        state.aP = state.O & state.aP;
        state.aP = state.cd ^ state.aP;
        state.t = state.aP ^ state.t;
        state.aP = ~state.B & state.t;
        state.cd = state.B | state.t;
        state.bm = state.H & state.bm;
        state.bm = state.bx ^ state.bm;
        state.bm = state.j | state.bm;
        state.bm = state.av ^ state.bm;
        state.bB = state.bm ^ state.bB;
        // A is updated, and most of the following masks combine A with I, ag, Q, Y, c and bF. They
        // rely on those fields already holding the values set earlier in this call.
        state.A = state.bB ^ state.A;
        state.bB = ~state.bj & state.A;
        state.bB = state.Q & state.bB;
        state.av = ~state.ag & state.A;
        state.av = state.Q | state.av;
        state.bj = state.bj ^ state.A;
        state.bB = state.bj ^ state.bB;
        state.bx = state.A & state.I;
        state.bx = state.ag ^ state.bx;
        state.bx = state.Q & state.bx;
        state.bH = ~state.aN & state.A;
        state.bH = state.bV ^ state.bH;
        state.aH = state.Q & state.bH;
        state.aH = state.bJ ^ state.aH;
        state.bW = state.A & state.ci;
        state.bW = state.I ^ state.bW;
        state.am = state.bW ^ state.am;
        state.am = state.Y & state.am;
        state.bW = state.bF | state.A;
        state.ar = state.c | state.bW;
        state.bW = state.c | state.bW;
        state.bW = state.A ^ state.bW;
        state.by = ~state.I & state.A;
        state.by = state.bP ^ state.by;
        state.bk = state.Q & state.by;
        state.by = ~state.Q & state.by;
        state.au = ~state.bJ & state.A;
        state.au = state.ag ^ state.au;
        state.aQ = state.A & state.bF;
        state.bt = ~state.I & state.aQ;
        state.bt = state.bo ^ state.bt;
        state.bt = ~state.bb & state.bt;
        state.bv = ~state.c & state.aQ;
        state.bE = state.aQ ^ state.c;
        state.bE = state.bE | state.I;
        state.bE = state.aQ ^ state.bE;
        state.bE = state.bb | state.bE;
        state.aT = ~state.aN & state.A;
        // aN ^ (~aN & A) equals aN | A. The same pattern later gives au = bP | A and bJ = bU | Q.
        state.aT = state.aN ^ state.aT;
        state.aT = ~state.Q & state.aT;
        state.aT = state.bH ^ state.aT;
        state.aB = state.aT ^ state.aB;
        state.aT = state.bF ^ state.A;
        state.ar = state.aT ^ state.ar;
        state.bH = state.I & state.ar;
        state.bH = state.bb | state.bH;
        state.ar = state.I & ~state.ar;
        state.aI = state.c | state.aT;
        state.W = state.aI | state.I;
        state.W = state.bW ^ state.W;
        state.bE = state.W ^ state.bE;
        state.bE = state.k & state.bE;
        state.aI = ~state.I & state.aI;
        state.W = ~state.bF & state.A;
        state.aS = state.W ^ state.aS;
        state.aS = ~state.bb & state.aS;
        state.bW = state.W ^ state.c;
        state.W = ~state.W & state.A;
        state.W = state.c | state.W;
        state.W = state.aQ ^ state.W;
        state.W = state.I & ~state.W;
        state.W = state.aT ^ state.W;
        state.n = state.A & state.aN;
        // aN ^ (A & aN) leaves aN & ~A; for aN=1, A=1 the terms cancel to 0.
        state.n = state.aN ^ state.n;
        state.n = state.Q & ~state.n;
        state.n = state.bj ^ state.n;
        state.am = state.n ^ state.am;
        state.n = ~state.I & state.A;
        state.n = state.ag ^ state.n;
        state.by = state.n ^ state.by;
        state.by = state.Y & ~state.by;
        state.bj = ~state.n & state.Q;
        state.bj = state.au ^ state.bj;
        state.bj = state.Y & state.bj;
        state.au = ~state.bP & state.A;
        state.au = state.bP ^ state.au;
        state.bU = state.au ^ state.bU;
        state.bU = state.Y & ~state.bU;
        state.bU = state.aH ^ state.bU;
        state.bU = state.e | state.bU;
        state.au = ~state.au & state.Q;
        state.aH = ~state.bV & state.A;
        state.aH = state.bP ^ state.aH;
        state.aH = state.Q | state.aH;
        state.aH = state.n ^ state.aH;
        state.bj = state.aH ^ state.bj;
        state.bU = state.bj ^ state.bU;
        // h is folded into a second time, and bG reads it right away. The earlier h masks for the
        // L-dependent terms used the first updated value.
        state.h = state.bU ^ state.h;
        state.bG = state.h & state.bG;
        state.bU = ~state.I & state.A;
        state.bU = state.bJ ^ state.bU;
        state.bJ = ~state.bU & state.Q;
        state.bJ = state.bU ^ state.bJ;
        state.bU = state.A & state.ag;
        state.bU = state.bP ^ state.bU;
        state.bP = state.Q & state.bU;
        state.bP = state.I ^ state.bP;
        state.bP = state.Y & state.bP;
        state.bP = state.bx ^ state.bP;
        state.bP = state.e | state.bP;
        state.av = state.bU ^ state.av;
        state.by = state.av ^ state.by;
        state.bP = state.by ^ state.bP;
        // v is updated and, with L, f and aG, builds this block's masks. bj, n, aR and bP are each
        // reassigned several times here, so each read uses the nearest assignment above it.
        state.v = state.bP ^ state.v;
        state.bP = ~state.v & state.L;
        state.by = ~state.bP & state.L;
        state.bd = state.bP ^ state.bd;
        state.bd = state.bd & ~state.aG;
        state.bd = state.v ^ state.bd;
        state.av = state.f | state.bP;
        state.av = state.L ^ state.av;
        state.av = state.aG | state.av;
        state.bU = state.f | state.bP;
        state.bx = ~state.f & state.bP;
        state.bj = ~state.L & state.v;
        state.aH = state.f | state.bj;
        state.n = state.f | state.bj;
        state.n = state.by ^ state.n;
        state.by = state.L | state.bj;
        state.aH = state.by ^ state.aH;
        state.aH = state.aG | state.aH;
        state.by = ~state.f & state.by;
        state.by = state.v ^ state.by;
        state.aH = state.by ^ state.aH;
        state.bj = ~state.f & state.bj;
        state.bj = state.bP ^ state.bj;
        state.bg = state.bj ^ state.bg;
        state.bj = state.L | state.v;
        state.aR = state.bj ^ state.aR;
        state.bj = state.aG & ~state.aR;
        state.bj = state.v ^ state.bj;
        state.av = state.aR ^ state.av;
        state.aR = state.v ^ state.f;
        state.bP = state.aR | state.aG;
        state.bP = state.bx ^ state.bP;
        state.aR = state.aR | state.aG;
        state.aR = state.n ^ state.aR;
        state.n = state.v ^ state.L;
        state.bU = state.n ^ state.bU;
        state.bq = state.bU ^ state.bq;
        state.bU = state.A & state.ci;
        state.au = state.bU ^ state.au;
        state.au = state.Y & state.au;
        state.au = state.bB ^ state.au;
        state.au = ~state.e & state.au;
        state.au = state.aB ^ state.au;
        // af receives its final update. In the masks that pair it with P and d, several values
        // repeat: au and aB are both af & ~P, and bB, bU and by are all af & P.
        state.af = state.au ^ state.af;
        state.au = state.af & ~state.P;
        state.aB = ~state.P & state.af;
        state.bB = state.af & state.P;
        state.bU = state.af & state.P;
        state.n = state.d & state.af;
        state.bx = state.P ^ state.af;
        state.bx = state.d & state.bx;
        state.by = state.af & state.P;
        state.ci = state.A & state.ci;
        state.ci = state.bV ^ state.ci;
        state.bk = state.ci ^ state.bk;
        state.bk = state.Y & ~state.bk;
        state.bk = state.bJ ^ state.bk;
        state.bk = ~state.e & state.bk;
        state.bk = state.am ^ state.bk;
        state.V = state.bk ^ state.V;
        state.bk = ~state.A & state.bF;
        state.am = state.bk | state.A;
        state.bJ = ~state.c & state.am;
        state.bJ = state.bF ^ state.bJ;
        state.aI = state.bJ ^ state.aI;
        state.bH = state.aI ^ state.bH;
        state.bE = state.bH ^ state.bE;
        // bE, already masked by k, is flipped wherever z is 1, and the bl and bE masks after it
        // use this final value.
        state.bE = state.bE ^ state.z;
        state.bH = state.bl | state.bE;
        state.aI = ~state.bl & state.bE;
        state.ci = state.bl | state.bE;
        state.bV = ~state.bl & state.bE;
        state.ar = state.bJ ^ state.ar;
        state.am = ~state.c & state.am;
        state.am = ~state.I & state.am;
        state.am = state.bv ^ state.am;
        state.am = state.k & ~state.am;
        state.bL = state.bk ^ state.bL;
        state.bL = state.bL | state.I;
        state.bL = state.c ^ state.bL;
        state.bL = state.bb | state.bL;
        state.bv = state.c | state.bk;
        state.bv = state.bF ^ state.bv;
        state.aN = state.I & state.bv;
        state.aN = state.bW ^ state.aN;
        state.aN = ~state.bb & state.aN;
        state.aN = state.W ^ state.aN;
        state.bv = ~state.I & state.bv;
        state.bv = state.aT ^ state.bv;
        state.bL = state.bv ^ state.bL;
        state.bv = ~state.c & state.bk;
        state.bv = state.bk ^ state.bv;
        state.bv = state.I & state.bv;
        state.bv = state.bo ^ state.bv;
        state.bt = state.bv ^ state.bt;
        state.bt = state.k & ~state.bt;
        state.bt = state.aN ^ state.bt;
        // N is the last field folded into. The following steps leave F and N masks in the state:
        // bt and bv both hold ~F & N, bo and W both hold F & N, and aN holds F ^ N.
        state.N = state.bt ^ state.N;
        state.bt = ~state.F & state.N;
        state.aN = state.F ^ state.N;
        state.bv = ~state.F & state.N;
        state.bo = state.F & state.N;
        state.W = state.F & state.N;
        // ap ends as aT ^ (c | bk), where aT still holds bF ^ A from the A-dependent block.
        state.ap = state.c | state.bk;
        state.ap = state.aT ^ state.ap;
    }
}
