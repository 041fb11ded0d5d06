/*
 * Applies one fixed, straight-line sequence of bitwise AND, OR, XOR and NOT steps to the numbered
 * fields of a CipherState object, reading those fields and overwriting them in place.
 * RoundTransform keeps the CipherState passed to its constructor and exposes the sequence through
 * the BlockTransform transform method, so a call's whole effect is the set of field values it
 * leaves behind. Many fields are read early, rewritten as scratch, and later take a new value by
 * XOR with themselves, so the steps only work in exactly this order. Each call starts from the
 * values the previous call left. Callers sharing one CipherState therefore need to make calls on
 * it one at a time.
 */
package com.meldelix.draw2;

/**
 * Holds one CipherState and rewrites its fields on every transform call; being package-private and
 * final, it is created only inside this package and cannot be subclassed.
 */
final class RoundTransform implements BlockTransform
{
	/**
	 * The object whose fields every transform call reads and overwrites; final fixes only the
	 * reference, not the field values.
	 */
	final CipherState state;
	
	/**
	 * Stores the given reference as is, with no check, so a null state only fails later with a
	 * NullPointerException at the first field access in transform.
	 */
	RoundTransform(final CipherState state)
	{
		this.state = state;
	}
	
	// One bitsliced round over the shared state words; the byte arrays are not read or written.
	@Override
	public void transform(byte[] src, byte[] dest) {
		// Every operator here is bitwise, so each bit position is computed on its own and a worked
		// example can follow a single bit. These three steps form s91 = ((s95 ^ s91) & ~s121) ^
		// s28 from values left by the previous call; with s95=1, s91=0, s121=0, s28=1 the bit is
		// (1 & 1) ^ 1 = 0.
		state.s91 = state.s95 ^ state.s91;
		state.s91 = state.s91 & ~state.s121;
		state.s91 = state.s28 ^ state.s91;
		// s66 becomes s177 ^ (s123 & ~(s91 ^ s66)) using the s91 just formed, and s46 then absorbs
		// it; the block that follows combines this s46 with s164, s38 and s76.
		state.s66 = state.s91 ^ state.s66;
		state.s66 = state.s123 & ~state.s66;
		state.s66 = state.s177 ^ state.s66;
		state.s46 = state.s66 ^ state.s46;
		// s66 is overwritten only after the previous step has folded its old value into s46;
		// swapping the two steps would feed s46 the wrong word.
		state.s66 = state.s46 & ~state.s164;
		state.s177 = state.s38 & state.s66;
		state.s123 = state.s38 & ~state.s46;
		state.s91 = state.s38 & state.s46;
		// s28 = s46 & s164, so the next step gives s95 = s164 & ~(s46 & s164), which reduces to
		// s164 & ~s46: with s164=1 and s46=0 the bit is 1, with both 1 it is 0.
		state.s28 = state.s46 & state.s164;
		state.s95 = state.s164 & ~state.s28;
		state.s131 = state.s28 ^ state.s131;
		// s91 held s38 & s46, so XOR with s28 = s46 & s164 gives s46 & (s38 ^ s164); for s46=1,
		// s38=0, s164=1 the bit is 1.
		state.s91 = state.s28 ^ state.s91;
		// s33 must take s76 & s91 before the next step ORs s76 into s91; taken afterwards, it
		// would just equal s76.
		state.s33 = state.s76 & state.s91;
		state.s91 = state.s91 | state.s76;
		// Since s28 = s46 & s164, these three steps give s185 = (s46 & ~(s38 & s164)) | s76.
		state.s185 = state.s38 & state.s28;
		state.s185 = state.s46 ^ state.s185;
		state.s185 = state.s185 | state.s76;
		state.s173 = state.s28 ^ state.s173;
		state.s74 = state.s76 & state.s173;
		state.s74 = state.s131 ^ state.s74;
		state.s85 = state.s173 | state.s76;
		state.s85 = state.s131 ^ state.s85;
		state.s58 = state.s46 ^ state.s58;
		state.s58 = state.s76 & state.s58;
		state.s58 = state.s173 ^ state.s58;
		state.s58 = state.s58 & ~state.s30;
		// s173 now means s46 | s164 and is narrowed and reset further down, so each read of s173
		// depends on where it falls relative to those rewrites.
		state.s173 = state.s46 | state.s164;
		state.s131 = state.s38 & ~state.s173;
		state.s131 = state.s164 ^ state.s131;
		state.s131 = state.s76 & state.s131;
		state.s187 = state.s38 & state.s173;
		state.s187 = state.s95 ^ state.s187;
		state.s94 = state.s76 | state.s187;
		state.s94 = state.s119 ^ state.s94;
		state.s131 = state.s187 ^ state.s131;
		state.s131 = state.s131 & ~state.s30;
		// s187 was replaced after the earlier s38 & s173, so the same AND is taken again here; it
		// has to precede the next step, which turns s173 into (s46 | s164) & ~s164, that is s46 &
		// ~s164.
		state.s187 = state.s38 & state.s173;
		state.s173 = state.s173 & ~state.s164;
		state.s187 = state.s173 ^ state.s187;
		state.s187 = state.s76 | state.s187;
		state.s119 = state.s38 & ~state.s173;
		state.s119 = state.s66 ^ state.s119;
		state.s119 = state.s119 & ~state.s76;
		// s99 = s164 & ~s46, for example 1 when s164=1 and s46=0; after going into s6 it is read
		// again twice later in the round before being overwritten.
		state.s99 = state.s164 & ~state.s46;
		state.s6 = state.s99 ^ state.s6;
		state.s73 = state.s6 & ~state.s76;
		state.s73 = state.s123 ^ state.s73;
		state.s73 = state.s30 | state.s73;
		state.s73 = state.s94 ^ state.s73;
		state.s94 = state.s6 & ~state.s76;
		state.s94 = state.s46 ^ state.s94;
		state.s94 = state.s30 | state.s94;
		state.s123 = state.s38 & state.s99;
		state.s123 = state.s173 ^ state.s123;
		state.s119 = state.s123 ^ state.s119;
		state.s119 = state.s30 | state.s119;
		// s173 is reset to s46 ^ s164, with s46 still the value formed near the top of the round;
		// the s38 & s173 and s38 & ~s173 terms below all read this version.
		state.s173 = state.s46 ^ state.s164;
		state.s177 = state.s173 ^ state.s177;
		state.s185 = state.s177 ^ state.s185;
		state.s58 = state.s185 ^ state.s58;
		state.s185 = state.s38 & ~state.s173;
		state.s185 = state.s95 ^ state.s185;
		state.s187 = state.s185 ^ state.s187;
		state.s119 = state.s187 ^ state.s119;
		state.s187 = state.s38 & ~state.s173;
		state.s187 = state.s66 ^ state.s187;
		state.s187 = state.s76 & state.s187;
		state.s187 = state.s6 ^ state.s187;
		state.s187 = state.s187 & ~state.s30;
		state.s187 = state.s74 ^ state.s187;
		// s54 gates this term: s187 = s54 & ~s187 keeps a bit only where s54 is 1 and the previous
		// s187 bit is 0.
		state.s187 = state.s54 & ~state.s187;
		state.s74 = state.s38 & state.s173;
		state.s74 = state.s66 ^ state.s74;
		state.s74 = state.s74 & ~state.s76;
		state.s74 = state.s28 ^ state.s74;
		state.s74 = state.s74 & ~state.s30;
		state.s74 = state.s85 ^ state.s74;
		// The AND with s54 and the XOR with s119 finish a value that is folded into s129 by XOR,
		// and the new s129 then drives the steps below.
		state.s74 = state.s74 & state.s54;
		state.s74 = state.s119 ^ state.s74;
		state.s129 = state.s74 ^ state.s129;
		// This step and several below share one shape: take an old word AND or OR the new s129,
		// XOR a second word, and often AND with s161, so s161 decides bit by bit whether that
		// correction applies.
		state.s143 = state.s143 & state.s129;
		state.s143 = state.s52 ^ state.s143;
		state.s52 = state.s129 & state.s126;
		state.s52 = state.s90 ^ state.s52;
		state.s49 = state.s129 & state.s49;
		state.s49 = state.s8 ^ state.s49;
		state.s49 = state.s161 & state.s49;
		state.s60 = state.s129 | state.s60;
		state.s60 = state.s126 ^ state.s60;
		state.s49 = state.s60 ^ state.s49;
		// s38 still holds the value it had when the call began, because it is not rewritten until
		// much later; moving that rewrite above this step would change s49.
		state.s49 = state.s49 ^ state.s38;
		// From s49 and s64 these steps derive s49 & s64, s64 & ~s49 (in both s126 and s85), s49 &
		// ~s64, their XOR and their OR, overwriting s60, s126, s8, s74, s119 and s85 as scratch
		// for the s132 block below.
		state.s60 = state.s49 & state.s64;
		state.s126 = state.s64 & ~state.s60;
		state.s8 = state.s49 & ~state.s64;
		state.s90 = state.s14 & state.s49;
		state.s74 = state.s49 ^ state.s64;
		state.s119 = state.s64 | state.s49;
		state.s85 = state.s64 & ~state.s49;
		state.s128 = state.s129 & ~state.s128;
		state.s128 = state.s3 ^ state.s128;
		state.s128 = state.s161 & ~state.s128;
		state.s128 = state.s143 ^ state.s128;
		// s24 absorbs the s128 correction by XOR; the steps after it form ~s24 and other s24, s86
		// and s44 combinations that later blocks read.
		state.s24 = state.s128 ^ state.s24;
		state.s128 = state.s24 | state.s86;
		state.s128 = state.s86 ^ state.s128;
		state.s128 = state.s128 & ~state.s44;
		state.s143 = ~state.s24;
		state.s3 = state.s86 & ~state.s24;
		state.s3 = state.s44 | state.s3;
		state.s66 = state.s86 ^ state.s24;
		state.s6 = state.s66 & state.s44;
		state.s185 = state.s24 | state.s86;
		state.s150 = state.s150 & state.s129;
		state.s150 = state.s168 ^ state.s150;
		state.s150 = state.s161 & ~state.s150;
		state.s65 = state.s129 & ~state.s65;
		state.s65 = state.s17 ^ state.s65;
		state.s150 = state.s65 ^ state.s150;
		state.s93 = state.s150 ^ state.s93;
		state.s150 = state.s93 & ~state.s122;
		state.s65 = state.s93 & ~state.s122;
		state.s146 = state.s146 & state.s129;
		state.s146 = state.s165 ^ state.s146;
		state.s146 = state.s161 & ~state.s146;
		state.s146 = state.s52 ^ state.s146;
		state.s42 = state.s146 ^ state.s42;
		state.s146 = state.s124 & ~state.s42;
		// s52 = ~s42 keeps the complement of the updated s42 and is not changed again in this
		// call.
		state.s52 = ~state.s42;
		state.s165 = state.s38 & ~state.s173;
		state.s165 = state.s164 ^ state.s165;
		state.s165 = state.s165 | state.s76;
		state.s165 = state.s123 ^ state.s165;
		state.s131 = state.s165 ^ state.s131;
		state.s187 = state.s131 ^ state.s187;
		// s121 is rewritten here, long after its old value was read at the start of the call; the
		// run of steps that follows combines this new s121 with one other word at a time, through
		// & ~s121, & s121 or | s121.
		state.s121 = state.s187 ^ state.s121;
		// s183 reads its own old value and the current s179 before s179 is overwritten by the next
		// step.
		state.s183 = state.s183 & ~state.s121;
		state.s183 = state.s179 ^ state.s183;
		state.s179 = state.s121 | state.s88;
		state.s179 = state.s125 ^ state.s179;
		state.s179 = state.s97 & ~state.s179;
		state.s179 = state.s0 ^ state.s179;
		// ORing in s83 forces the bit to 1 wherever s83 is 1, so s83 decides which positions of
		// s179 keep the computed value.
		state.s179 = state.s179 | state.s83;
		state.s96 = state.s96 & ~state.s121;
		state.s96 = state.s138 ^ state.s96;
		state.s96 = state.s97 & ~state.s96;
		state.s142 = state.s121 & ~state.s142;
		state.s142 = state.s163 ^ state.s142;
		state.s138 = state.s88 & ~state.s121;
		state.s138 = state.s163 ^ state.s138;
		state.s92 = state.s121 | state.s92;
		state.s92 = state.s180 ^ state.s92;
		state.s92 = state.s97 & ~state.s92;
		state.s92 = state.s142 ^ state.s92;
		state.s48 = state.s121 | state.s48;
		state.s48 = state.s43 ^ state.s48;
		state.s48 = state.s48 & state.s97;
		state.s48 = state.s138 ^ state.s48;
		state.s48 = state.s48 | state.s83;
		state.s48 = state.s92 ^ state.s48;
		// s132 takes the folded result; the steps below pair it with s49, s60, s64, s119, s8 and
		// s85, which still hold the s49 and s64 combinations made above.
		state.s132 = state.s48 ^ state.s132;
		state.s48 = state.s132 & ~state.s49;
		state.s48 = state.s85 ^ state.s48;
		state.s48 = state.s14 & state.s48;
		state.s92 = state.s132 & ~state.s49;
		state.s92 = state.s49 ^ state.s92;
		state.s48 = state.s92 ^ state.s48;
		state.s138 = state.s132 & state.s60;
		state.s138 = state.s74 ^ state.s138;
		// s90 held s14 & s49; XOR with s138 = (s132 & s60) ^ s74 combines both before the s22
		// block reads it.
		state.s90 = state.s138 ^ state.s90;
		state.s43 = state.s132 & ~state.s60;
		state.s142 = state.s43 & ~state.s14;
		state.s142 = state.s138 ^ state.s142;
		state.s43 = state.s14 | state.s43;
		state.s43 = state.s92 ^ state.s43;
		state.s92 = state.s132 & ~state.s119;
		state.s92 = state.s119 ^ state.s92;
		state.s92 = state.s92 | state.s14;
		state.s138 = state.s132 & state.s119;
		state.s138 = state.s8 ^ state.s138;
		state.s180 = state.s132 & state.s49;
		state.s180 = state.s74 ^ state.s180;
		// s74 = s64 ^ (s132 & ~s64) reduces to s64 | s132: with s64=0 and s132=1 the bit is 1, and
		// with s64=1 it is 1 whatever s132 is.
		state.s74 = state.s132 & ~state.s64;
		state.s74 = state.s64 ^ state.s74;
		state.s163 = state.s132 & ~state.s64;
		state.s163 = state.s163 & ~state.s14;
		state.s163 = state.s74 ^ state.s163;
		// s74 is reassigned to s132 & s60 here, after its previous value fed s163; the later s22
		// step reads this newer value.
		state.s74 = state.s132 & state.s60;
		state.s0 = state.s132 & state.s85;
		state.s0 = state.s64 ^ state.s0;
		state.s125 = state.s132 & ~state.s60;
		state.s125 = state.s85 ^ state.s125;
		state.s187 = state.s132 & state.s8;
		state.s131 = state.s132 & state.s64;
		state.s131 = state.s8 ^ state.s131;
		state.s131 = state.s131 & ~state.s14;
		state.s131 = state.s180 ^ state.s131;
		// s180 becomes the three-way XOR s49 ^ s132 ^ s14, replacing the earlier s180 only after
		// that value fed s131.
		state.s180 = state.s49 ^ state.s132;
		state.s180 = state.s180 ^ state.s14;
		state.s126 = state.s126 ^ state.s132;
		state.s126 = state.s14 & ~state.s126;
		state.s126 = state.s74 ^ state.s126;
		state.s119 = state.s132 & ~state.s119;
		state.s119 = state.s14 | state.s119;
		state.s119 = state.s0 ^ state.s119;
		state.s60 = state.s132 & state.s60;
		state.s60 = state.s64 ^ state.s60;
		state.s60 = state.s14 & state.s60;
		state.s60 = state.s74 ^ state.s60;
		// s88 is XORed with s121, used for s96 and then reused as scratch; s164 absorbs the s182
		// and s184 mix and s88 ends as ~s164.
		state.s88 = state.s88 ^ state.s121;
		state.s96 = state.s88 ^ state.s96;
		state.s88 = state.s121 | state.s181;
		state.s88 = state.s18 ^ state.s88;
		state.s141 = state.s88 ^ state.s141;
		state.s141 = state.s141 & ~state.s83;
		state.s88 = state.s182 & ~state.s121;
		state.s88 = state.s184 ^ state.s88;
		state.s164 = state.s88 ^ state.s164;
		state.s88 = ~state.s164;
		state.s18 = state.s87 & state.s121;
		state.s18 = state.s57 ^ state.s18;
		state.s34 = state.s18 ^ state.s34;
		// These steps derive the s34 and s124 combinations the s26 block reads. s177 = (s34 |
		// s124) & ~s124 equals s34 & ~s124, the same bits as s18, and s165 = s124 & ~(s34 & s124)
		// equals s124 & ~s34, the same bits as s0; with s34=1 and s124=0, s18 and s177 are 1 while
		// s0 and s165 are 0.
		state.s18 = state.s34 & ~state.s124;
		state.s0 = state.s124 & ~state.s34;
		state.s8 = state.s34 & state.s124;
		state.s165 = state.s124 & ~state.s8;
		state.s123 = state.s34 ^ state.s124;
		state.s17 = state.s123 & state.s42;
		state.s168 = ~state.s34;
		state.s95 = state.s34 | state.s124;
		state.s177 = state.s95 & ~state.s124;
		state.s157 = state.s121 | state.s157;
		state.s157 = state.s114 ^ state.s157;
		state.s157 = state.s157 & state.s97;
		state.s182 = state.s121 & ~state.s182;
		state.s182 = state.s184 ^ state.s182;
		state.s108 = state.s182 ^ state.s108;
		state.s182 = state.s108 & state.s122;
		state.s184 = state.s108 & ~state.s93;
		state.s166 = state.s121 | state.s166;
		state.s166 = state.s162 ^ state.s166;
		state.s144 = state.s166 ^ state.s144;
		state.s141 = state.s144 ^ state.s141;
		state.s20 = state.s141 ^ state.s20;
		state.s19 = state.s19 & state.s121;
		state.s19 = state.s181 ^ state.s19;
		state.s19 = state.s97 & ~state.s19;
		state.s19 = state.s183 ^ state.s19;
		state.s19 = state.s19 & ~state.s83;
		state.s19 = state.s96 ^ state.s19;
		state.s135 = state.s19 ^ state.s135;
		// s19 = s135 & s24 keeps only positions set in both words; it is read once more in the s2
		// block before being overwritten there.
		state.s19 = state.s135 & state.s24;
		state.s162 = state.s162 & ~state.s121;
		state.s162 = state.s70 ^ state.s162;
		state.s157 = state.s162 ^ state.s157;
		state.s179 = state.s157 ^ state.s179;
		// s46 here is still the value formed near the top of the call, since it is not rewritten
		// until a few steps later; s179 then yields s179 | s44, s179 & s44 and ~s179.
		state.s179 = state.s179 ^ state.s46;
		state.s157 = state.s179 | state.s44;
		state.s162 = state.s179 & state.s44;
		state.s70 = ~state.s179;
		state.s87 = state.s121 | state.s87;
		state.s87 = state.s57 ^ state.s87;
		state.s149 = state.s87 ^ state.s149;
		state.s87 = ~state.s149;
		// s173 still holds s46 ^ s164 from earlier and s38 is unchanged since the call began; this
		// block combines them with s99, s76, s30 and s54 and folds the result into s9.
		state.s173 = state.s38 & state.s173;
		state.s173 = state.s99 ^ state.s173;
		state.s173 = state.s76 & state.s173;
		// s46 is rewritten here as (s38 & ~s46) ^ s28, where s28 still holds s46 & s164 computed
		// with the s164 from before its update; this new s46 is read again for s33 and s91.
		state.s46 = state.s38 & ~state.s46;
		state.s46 = state.s28 ^ state.s46;
		state.s173 = state.s46 ^ state.s173;
		state.s173 = state.s30 | state.s173;
		state.s33 = state.s46 ^ state.s33;
		state.s173 = state.s33 ^ state.s173;
		state.s173 = state.s54 & ~state.s173;
		state.s173 = state.s58 ^ state.s173;
		// s9 absorbs the result, and the steps below build combinations of s9 with s89, s115 and
		// s112, gated by s134 and s63.
		state.s9 = state.s173 ^ state.s9;
		state.s173 = state.s9 | state.s89;
		state.s58 = state.s115 | state.s173;
		state.s58 = state.s9 ^ state.s58;
		state.s33 = state.s173 & state.s112;
		state.s173 = state.s112 & ~state.s173;
		state.s173 = state.s58 ^ state.s173;
		// s58 = s89 & ~s9, so s28 = s89 & ~s58 reduces to s89 & s9: for s89=1 and s9=1, s58 is 0
		// and s28 is 1; for s89=1 and s9=0, s58 is 1 and s28 is 0.
		state.s58 = state.s89 & ~state.s9;
		state.s28 = state.s89 & ~state.s58;
		state.s133 = state.s58 ^ state.s133;
		state.s133 = state.s133 & ~state.s112;
		state.s133 = state.s158 ^ state.s133;
		state.s118 = state.s58 ^ state.s118;
		// s38 and s76 serve as scratch from here, so every read of their earlier values has to
		// come before this point.
		state.s38 = state.s9 & ~state.s89;
		state.s76 = state.s112 & ~state.s38;
		state.s76 = state.s118 ^ state.s76;
		state.s35 = state.s76 ^ state.s35;
		state.s153 = state.s38 ^ state.s153;
		state.s153 = state.s112 & ~state.s153;
		state.s153 = state.s28 ^ state.s153;
		state.s153 = state.s134 & ~state.s153;
		// s28 = s89 | (s9 & ~s89) reduces to s89 | s9.
		state.s28 = state.s89 | state.s38;
		state.s76 = state.s9 ^ state.s89;
		state.s118 = state.s76 & ~state.s115;
		state.s118 = state.s76 ^ state.s118;
		state.s118 = state.s118 & state.s112;
		state.s118 = state.s158 ^ state.s118;
		state.s118 = state.s134 & ~state.s118;
		state.s118 = state.s173 ^ state.s118;
		state.s118 = state.s63 | state.s118;
		state.s109 = state.s76 ^ state.s109;
		state.s173 = state.s109 & ~state.s112;
		state.s173 = state.s109 ^ state.s173;
		state.s158 = state.s109 & state.s112;
		state.s109 = state.s112 & ~state.s109;
		state.s109 = state.s58 ^ state.s109;
		state.s58 = state.s115 | state.s76;
		state.s58 = state.s38 ^ state.s58;
		state.s58 = state.s112 & ~state.s58;
		state.s38 = state.s76 ^ state.s115;
		state.s33 = state.s38 ^ state.s33;
		state.s153 = state.s33 ^ state.s153;
		state.s118 = state.s153 ^ state.s118;
		// s26 takes the accumulated result; the steps below pair it with s135 and with s95, s18,
		// s34, s124, s8, s165 and s123, which still hold the s34 and s124 combinations made
		// earlier.
		state.s26 = state.s118 ^ state.s26;
		state.s118 = state.s135 & ~state.s26;
		state.s33 = state.s26 & state.s95;
		state.s38 = state.s26 & state.s18;
		state.s38 = state.s177 ^ state.s38;
		state.s99 = state.s26 & state.s34;
		state.s99 = state.s123 ^ state.s99;
		state.s99 = state.s99 & state.s42;
		state.s57 = state.s26 ^ state.s135;
		state.s96 = state.s26 & state.s124;
		state.s96 = state.s34 ^ state.s96;
		state.s183 = state.s96 & ~state.s42;
		state.s181 = state.s26 & ~state.s34;
		state.s181 = state.s18 ^ state.s181;
		state.s181 = state.s181 & ~state.s42;
		state.s177 = state.s26 & ~state.s177;
		state.s177 = state.s0 ^ state.s177;
		state.s177 = state.s177 & ~state.s42;
		state.s18 = state.s26 & ~state.s8;
		state.s18 = state.s95 ^ state.s18;
		state.s141 = state.s26 & state.s124;
		state.s183 = state.s141 ^ state.s183;
		state.s141 = state.s26 & ~state.s165;
		state.s141 = state.s123 ^ state.s141;
		state.s144 = state.s42 | state.s141;
		state.s166 = state.s26 & ~state.s34;
		state.s166 = state.s124 ^ state.s166;
		// s114 and s166 both receive s42 | s166 from the same inputs and then diverge, s114
		// through s33 and s166 through s96.
		state.s114 = state.s42 | state.s166;
		state.s166 = state.s42 | state.s166;
		state.s0 = state.s26 & state.s0;
		state.s0 = state.s42 | state.s0;
		// s175 = s26 & s135, so s71 = s135 & ~s175 is s135 & ~s26, and s101 = (s26 | s135) & ~s135
		// is s26 & ~s135, the same bits as s139; s147 and s154 both start as s105 & s139 and are
		// changed separately later.
		state.s175 = state.s26 & state.s135;
		state.s71 = state.s135 & ~state.s175;
		state.s104 = state.s105 & state.s175;
		state.s127 = state.s26 | state.s135;
		state.s101 = state.s127 & ~state.s135;
		state.s139 = state.s26 & ~state.s135;
		state.s147 = state.s105 & state.s139;
		state.s154 = state.s105 & state.s139;
		state.s156 = state.s26 & ~state.s165;
		state.s156 = state.s95 ^ state.s156;
		state.s0 = state.s156 ^ state.s0;
		state.s144 = state.s156 ^ state.s144;
		state.s156 = state.s26 & ~state.s95;
		state.s156 = state.s95 ^ state.s156;
		state.s156 = state.s42 | state.s156;
		state.s156 = state.s33 ^ state.s156;
		state.s33 = state.s26 & ~state.s165;
		state.s72 = state.s42 | state.s33;
		state.s72 = state.s141 ^ state.s72;
		state.s114 = state.s33 ^ state.s114;
		state.s33 = state.s26 & ~state.s123;
		state.s141 = state.s33 & ~state.s42;
		state.s141 = state.s18 ^ state.s141;
		state.s17 = state.s33 ^ state.s17;
		state.s33 = state.s26 & ~state.s124;
		state.s33 = state.s124 ^ state.s33;
		state.s33 = state.s33 & ~state.s42;
		state.s33 = state.s96 ^ state.s33;
		state.s96 = state.s26 & ~state.s34;
		state.s96 = state.s123 ^ state.s96;
		state.s166 = state.s96 ^ state.s166;
		// s42 is overwritten here, so every use of its earlier value in this block has to come
		// before this step.
		state.s42 = state.s96 & ~state.s42;
		state.s42 = state.s38 ^ state.s42;
		state.s177 = state.s96 ^ state.s177;
		state.s95 = state.s26 & state.s95;
		state.s95 = state.s8 ^ state.s95;
		state.s146 = state.s95 ^ state.s146;
		// From here s95 and s8 no longer hold the s34 and s124 combinations; they become scratch
		// for the s9, s115, s112 and s134 terms.
		state.s95 = state.s9 & ~state.s115;
		state.s8 = state.s95 & state.s112;
		state.s8 = state.s134 & state.s8;
		state.s8 = state.s173 ^ state.s8;
		state.s8 = state.s63 | state.s8;
		state.s173 = state.s9 & state.s89;
		state.s36 = state.s173 ^ state.s36;
		state.s36 = state.s36 & state.s112;
		state.s173 = state.s9 & ~state.s115;
		state.s173 = state.s76 ^ state.s173;
		state.s58 = state.s173 ^ state.s58;
		state.s58 = state.s134 & ~state.s58;
		state.s58 = state.s109 ^ state.s58;
		state.s58 = state.s63 & state.s58;
		state.s58 = state.s153 ^ state.s58;
		// s30 absorbs the result. s109 = s44 & ~s30 makes s173 = s30 | s109 equal s30 | s44, and
		// s76 = s30 & ~s44 makes s96 = s30 & ~s76 equal s30 & s44, which is 1 only when both bits
		// are 1.
		state.s30 = state.s58 ^ state.s30;
		state.s58 = state.s44 ^ state.s30;
		state.s153 = state.s44 & state.s30;
		state.s109 = state.s44 & ~state.s30;
		state.s173 = state.s30 | state.s109;
		state.s173 = state.s173 & ~state.s179;
		state.s76 = state.s30 & ~state.s44;
		state.s96 = state.s30 & ~state.s76;
		state.s38 = state.s96 & ~state.s179;
		state.s123 = state.s179 | state.s96;
		state.s18 = state.s44 | state.s30;
		state.s111 = ~state.s30;
		state.s69 = state.s115 | state.s9;
		state.s69 = state.s28 ^ state.s69;
		state.s28 = state.s112 | state.s69;
		state.s28 = state.s95 ^ state.s28;
		state.s28 = state.s134 & state.s28;
		state.s28 = state.s133 ^ state.s28;
		state.s8 = state.s28 ^ state.s8;
		// s40 takes the result and s8 becomes its complement; s40 later serves as a mask in the s2
		// block.
		state.s40 = state.s8 ^ state.s40;
		state.s8 = ~state.s40;
		state.s36 = state.s69 ^ state.s36;
		state.s36 = state.s134 & state.s36;
		state.s158 = state.s69 ^ state.s158;
		state.s36 = state.s158 ^ state.s36;
		state.s36 = state.s36 & ~state.s63;
		state.s36 = state.s35 ^ state.s36;
		// From the new s12 and s20 come s20 & ~s12, s12 ^ s20, s12 & ~s20, then s28 = (s12 & ~s20)
		// | s20, which equals s12 | s20, plus ~s12 and s12 & s20.
		state.s12 = state.s36 ^ state.s12;
		state.s36 = state.s20 & ~state.s12;
		state.s35 = state.s36 & ~state.s122;
		state.s158 = state.s12 ^ state.s20;
		state.s69 = state.s12 & ~state.s20;
		state.s28 = state.s69 | state.s20;
		state.s133 = ~state.s12;
		state.s95 = state.s20 & state.s12;
		// s91 still holds s91 | s76 from early in the call and s46 the value rebuilt above; their
		// XOR feeds s94, which is gated by s54 before reaching s61.
		state.s91 = state.s46 ^ state.s91;
		state.s94 = state.s91 ^ state.s94;
		state.s94 = state.s54 & state.s94;
		state.s94 = state.s73 ^ state.s94;
		// s61 absorbs the result, and a long run of steps masks s61 with one of s100, s39, s136,
		// s171, s186, s151, s148, s110, s102 or s7 and XORs in a second word.
		state.s61 = state.s94 ^ state.s61;
		state.s94 = state.s61 & ~state.s100;
		state.s94 = state.s136 ^ state.s94;
		state.s73 = state.s61 & ~state.s39;
		state.s73 = state.s1 ^ state.s73;
		state.s73 = state.s73 & ~state.s15;
		state.s73 = state.s81 ^ state.s73;
		state.s91 = state.s61 & ~state.s39;
		state.s91 = state.s39 ^ state.s91;
		state.s91 = state.s31 | state.s91;
		state.s46 = state.s61 & state.s136;
		state.s46 = state.s39 ^ state.s46;
		state.s98 = state.s61 & state.s171;
		state.s98 = state.s155 ^ state.s98;
		state.s113 = state.s98 ^ state.s113;
		state.s98 = state.s61 & ~state.s136;
		state.s98 = state.s1 ^ state.s98;
		state.s68 = state.s61 & state.s171;
		state.s91 = state.s68 ^ state.s91;
		state.s91 = state.s23 & state.s91;
		state.s68 = state.s61 & ~state.s186;
		state.s68 = state.s15 | state.s68;
		state.s68 = state.s46 ^ state.s68;
		state.s46 = state.s61 & ~state.s100;
		state.s46 = state.s155 ^ state.s46;
		state.s13 = state.s61 & state.s171;
		state.s13 = state.s100 ^ state.s13;
		state.s13 = state.s31 | state.s13;
		// s151 uses its own old value as the mask on s61 before being replaced; s159 then absorbs
		// the result and is combined with s86, s24 and s44.
		state.s151 = state.s61 & ~state.s151;
		state.s151 = state.s130 ^ state.s151;
		state.s159 = state.s151 ^ state.s159;
		state.s151 = state.s159 & state.s86;
		state.s151 = state.s151 & ~state.s24;
		state.s151 = state.s86 ^ state.s151;
		state.s6 = state.s151 ^ state.s6;
		state.s130 = state.s86 & ~state.s159;
		state.s130 = state.s130 & ~state.s24;
		state.s130 = state.s86 ^ state.s130;
		// s137 = s159 & ~s86 feeds s116 = (s137 & ~s24) ^ s137, which reduces to s137 & s24: with
		// s137=1 the bit is 1 when s24=1 and 0 when s24=0.
		state.s137 = state.s159 & ~state.s86;
		state.s116 = state.s137 & ~state.s24;
		state.s116 = state.s137 ^ state.s116;
		state.s128 = state.s116 ^ state.s128;
		state.s116 = state.s24 | state.s137;
		state.s116 = state.s86 ^ state.s116;
		state.s137 = state.s24 | state.s137;
		state.s79 = state.s159 | state.s86;
		state.s79 = state.s79 ^ state.s24;
		state.s79 = state.s79 & state.s44;
		state.s106 = state.s159 & ~state.s24;
		state.s106 = state.s86 ^ state.s106;
		state.s152 = state.s44 | state.s106;
		state.s152 = state.s151 ^ state.s152;
		state.s151 = state.s106 & ~state.s44;
		state.s151 = state.s86 ^ state.s151;
		state.s79 = state.s106 ^ state.s79;
		// s106 is set to ~s159 only after its scratch use above has been consumed.
		state.s106 = ~state.s159;
		state.s80 = state.s159 ^ state.s86;
		state.s185 = state.s80 ^ state.s185;
		state.s59 = state.s44 | state.s185;
		state.s59 = state.s137 ^ state.s59;
		state.s185 = state.s185 & ~state.s44;
		state.s137 = state.s24 | state.s80;
		state.s137 = state.s159 ^ state.s137;
		state.s16 = state.s44 | state.s137;
		state.s16 = state.s86 ^ state.s16;
		state.s137 = state.s44 | state.s137;
		state.s137 = state.s116 ^ state.s137;
		state.s116 = state.s24 | state.s80;
		state.s116 = state.s86 ^ state.s116;
		// s86 becomes s116 & ~s44 and then s116 ^ s86, which equals s116 & s44; with s116=1 and
		// s44=0 the two steps give 1 then 0. After this s86 no longer holds its input value, and
		// the s32 step below reads this version.
		state.s86 = state.s116 & ~state.s44;
		state.s86 = state.s116 ^ state.s86;
		state.s116 = state.s80 ^ state.s24;
		state.s3 = state.s116 ^ state.s3;
		state.s116 = state.s80 & ~state.s24;
		state.s116 = state.s159 ^ state.s116;
		state.s185 = state.s116 ^ state.s185;
		state.s80 = state.s80 & state.s44;
		state.s80 = state.s66 ^ state.s80;
		state.s159 = state.s159 & ~state.s44;
		state.s159 = state.s130 ^ state.s159;
		state.s148 = state.s61 & ~state.s148;
		state.s148 = state.s172 ^ state.s148;
		// s2 absorbs the result, and the following steps pair s2 with s135, s24, s149, s105 and
		// s10, gating several terms with s40.
		state.s2 = state.s148 ^ state.s2;
		state.s148 = state.s105 & state.s2;
		state.s148 = state.s57 ^ state.s148;
		state.s172 = state.s135 & state.s2;
		state.s101 = state.s2 | state.s101;
		state.s101 = state.s118 ^ state.s101;
		state.s130 = state.s2 & ~state.s24;
		state.s66 = state.s130 ^ state.s135;
		state.s116 = state.s135 & state.s130;
		state.s116 = state.s130 ^ state.s116;
		state.s116 = state.s116 & state.s149;
		state.s130 = state.s127 & ~state.s2;
		state.s130 = state.s139 ^ state.s130;
		state.s75 = state.s2 | state.s71;
		state.s75 = state.s10 & ~state.s75;
		// s175 still holds s26 & s135 here; it is XORed with s2 and then reused for s2 | s24 a few
		// steps later.
		state.s175 = state.s175 ^ state.s2;
		state.s104 = state.s175 ^ state.s104;
		state.s104 = state.s10 & ~state.s104;
		state.s104 = state.s148 ^ state.s104;
		state.s148 = state.s2 | state.s127;
		state.s148 = state.s127 ^ state.s148;
		state.s147 = state.s148 ^ state.s147;
		state.s147 = state.s10 & state.s147;
		state.s175 = state.s2 | state.s24;
		state.s169 = state.s135 & ~state.s175;
		state.s169 = state.s175 ^ state.s169;
		state.s169 = state.s149 | state.s169;
		state.s116 = state.s175 ^ state.s116;
		state.s120 = state.s135 & state.s175;
		state.s103 = state.s149 | state.s175;
		state.s25 = state.s135 & state.s175;
		state.s25 = state.s24 ^ state.s25;
		state.s169 = state.s25 ^ state.s169;
		state.s169 = state.s169 & ~state.s40;
		// s175 = (s2 | s24) & ~s24 reduces to s2 & ~s24.
		state.s175 = state.s175 & ~state.s24;
		state.s25 = state.s118 & ~state.s2;
		state.s25 = state.s57 ^ state.s25;
		state.s145 = state.s105 & ~state.s25;
		state.s77 = state.s105 & state.s25;
		state.s107 = ~state.s2;
		state.s188 = state.s2 | state.s127;
		state.s188 = state.s71 ^ state.s188;
		state.s188 = state.s105 & state.s188;
		state.s188 = state.s101 ^ state.s188;
		state.s101 = state.s2 | state.s135;
		state.s101 = state.s127 ^ state.s101;
		state.s170 = state.s105 & ~state.s101;
		// s62 = s24 & ~s2 and, below, s192 = s2 ^ s24; several later terms are built from these
		// two.
		state.s62 = state.s24 & ~state.s2;
		state.s189 = state.s135 & state.s62;
		state.s189 = state.s189 & ~state.s149;
		state.s190 = state.s149 | state.s62;
		state.s190 = state.s66 ^ state.s190;
		state.s66 = state.s135 & state.s62;
		state.s62 = state.s62 & state.s149;
		state.s191 = state.s139 & ~state.s2;
		state.s191 = state.s10 & ~state.s191;
		state.s192 = state.s2 ^ state.s24;
		state.s193 = state.s192 & ~state.s149;
		state.s194 = state.s135 & ~state.s192;
		state.s194 = state.s24 ^ state.s194;
		state.s62 = state.s194 ^ state.s62;
		state.s62 = state.s40 | state.s62;
		state.s62 = state.s116 ^ state.s62;
		state.s66 = state.s192 ^ state.s66;
		state.s193 = state.s66 ^ state.s193;
		state.s193 = state.s193 & ~state.s40;
		state.s66 = state.s127 & ~state.s2;
		state.s66 = state.s57 ^ state.s66;
		state.s66 = state.s105 & state.s66;
		state.s66 = state.s25 ^ state.s66;
		state.s75 = state.s66 ^ state.s75;
		state.s75 = state.s34 | state.s75;
		// s57 still holds s26 ^ s135 and is narrowed to s57 & ~s2 only after all its uses with
		// that full value.
		state.s57 = state.s57 & ~state.s2;
		state.s77 = state.s57 ^ state.s77;
		state.s71 = state.s2 | state.s71;
		state.s71 = state.s135 ^ state.s71;
		state.s66 = state.s71 | state.s105;
		state.s66 = state.s25 ^ state.s66;
		state.s191 = state.s66 ^ state.s191;
		state.s75 = state.s191 ^ state.s75;
		state.s45 = state.s75 ^ state.s45;
		state.s145 = state.s71 ^ state.s145;
		state.s127 = state.s127 & ~state.s2;
		state.s127 = state.s135 ^ state.s127;
		state.s170 = state.s127 ^ state.s170;
		state.s127 = state.s127 & ~state.s105;
		state.s127 = state.s101 ^ state.s127;
		state.s147 = state.s127 ^ state.s147;
		state.s147 = state.s34 | state.s147;
		// s127 becomes s2 & s24 here; a later pair of steps turns it into s24 & ~s127, which
		// equals s24 & ~s2, before masking it with s135.
		state.s127 = state.s2 & state.s24;
		state.s101 = state.s149 | state.s127;
		state.s101 = state.s19 ^ state.s101;
		state.s101 = state.s40 | state.s101;
		state.s120 = state.s127 ^ state.s120;
		state.s19 = state.s135 & state.s127;
		state.s71 = state.s40 | state.s19;
		state.s101 = state.s19 ^ state.s101;
		state.s19 = state.s135 & ~state.s127;
		state.s19 = state.s2 ^ state.s19;
		state.s19 = state.s19 & ~state.s149;
		state.s19 = state.s120 ^ state.s19;
		state.s120 = state.s135 & ~state.s127;
		state.s120 = state.s149 | state.s120;
		state.s120 = state.s192 ^ state.s120;
		state.s71 = state.s120 ^ state.s71;
		state.s172 = state.s127 ^ state.s172;
		state.s120 = state.s135 & ~state.s127;
		state.s120 = state.s24 ^ state.s120;
		state.s189 = state.s120 ^ state.s189;
		state.s189 = state.s189 & ~state.s40;
		state.s189 = state.s190 ^ state.s189;
		state.s127 = state.s24 & ~state.s127;
		state.s127 = state.s135 & ~state.s127;
		state.s127 = state.s175 ^ state.s127;
		state.s127 = state.s149 & ~state.s127;
		state.s175 = state.s135 & state.s2;
		state.s175 = state.s2 ^ state.s175;
		state.s175 = state.s175 & ~state.s149;
		state.s175 = state.s172 ^ state.s175;
		// s172 = s135 & ~s2 and then s135 ^ s172, which equals s135 & s2; with s135=1 and s2=1 the
		// bit goes 0 then 1.
		state.s172 = state.s135 & ~state.s2;
		state.s172 = state.s135 ^ state.s172;
		// s24 is reused as scratch only after all its reads as an input word; from here on it no
		// longer holds the value set by the s128 fold.
		state.s24 = state.s172 & ~state.s105;
		state.s24 = state.s148 ^ state.s24;
		state.s24 = state.s10 & ~state.s24;
		state.s24 = state.s188 ^ state.s24;
		state.s147 = state.s24 ^ state.s147;
		state.s147 = state.s147 ^ state.s39;
		state.s172 = state.s105 & state.s172;
		state.s172 = state.s130 ^ state.s172;
		state.s172 = state.s10 & state.s172;
		state.s172 = state.s170 ^ state.s172;
		state.s172 = state.s172 & ~state.s34;
		state.s172 = state.s104 ^ state.s172;
		// s56 takes the XOR and is then complemented, so each bit ends as the inverse of s172 ^
		// s56; the same XOR-then-complement shape recurs for several words below.
		state.s56 = state.s172 ^ state.s56;
		state.s56 = ~state.s56;
		state.s118 = state.s118 & ~state.s2;
		state.s118 = state.s26 ^ state.s118;
		state.s154 = state.s118 ^ state.s154;
		state.s154 = state.s10 & ~state.s154;
		state.s154 = state.s145 ^ state.s154;
		state.s145 = state.s135 & state.s2;
		state.s145 = state.s192 ^ state.s145;
		state.s127 = state.s145 ^ state.s127;
		state.s169 = state.s127 ^ state.s169;
		state.s103 = state.s145 ^ state.s103;
		state.s103 = state.s103 & ~state.s40;
		state.s103 = state.s175 ^ state.s103;
		state.s149 = state.s145 & ~state.s149;
		state.s149 = state.s194 ^ state.s149;
		state.s149 = state.s40 | state.s149;
		state.s149 = state.s19 ^ state.s149;
		// s2 is rebuilt as a chain over s139, s105, s57, s10, s77, s34 and s154 and folded into
		// s134, after which s2 serves as scratch.
		state.s2 = state.s139 ^ state.s2;
		state.s2 = state.s105 & ~state.s2;
		state.s2 = state.s57 ^ state.s2;
		state.s2 = state.s10 & state.s2;
		state.s2 = state.s77 ^ state.s2;
		state.s2 = state.s34 | state.s2;
		state.s2 = state.s154 ^ state.s2;
		state.s134 = state.s2 ^ state.s134;
		// s136 is replaced by s61 & ~s136 only after its uses as a mask on s61 above.
		state.s136 = state.s61 & ~state.s136;
		state.s81 = state.s61 & ~state.s81;
		state.s81 = state.s7 ^ state.s81;
		state.s81 = state.s31 | state.s81;
		state.s81 = state.s98 ^ state.s81;
		state.s81 = state.s23 & ~state.s81;
		state.s98 = state.s61 & ~state.s7;
		state.s2 = state.s98 & ~state.s15;
		state.s2 = state.s61 ^ state.s2;
		state.s13 = state.s2 ^ state.s13;
		state.s13 = state.s23 & ~state.s13;
		state.s98 = state.s15 | state.s98;
		state.s1 = state.s61 & state.s1;
		state.s1 = state.s39 ^ state.s1;
		state.s1 = state.s1 & state.s15;
		state.s39 = state.s61 & ~state.s155;
		state.s39 = state.s7 ^ state.s39;
		state.s39 = state.s15 | state.s39;
		state.s39 = state.s94 ^ state.s39;
		state.s39 = state.s31 | state.s39;
		state.s39 = state.s68 ^ state.s39;
		state.s81 = state.s39 ^ state.s81;
		// s50 takes the result and s81 holds its complement; s50 then masks results in the s4
		// block and is later reused as scratch.
		state.s50 = state.s81 ^ state.s50;
		state.s81 = ~state.s50;
		state.s155 = state.s155 ^ state.s61;
		state.s98 = state.s155 ^ state.s98;
		state.s110 = state.s61 & ~state.s110;
		state.s110 = state.s78 ^ state.s110;
		// s22 absorbs the result and gates the s132-derived words, with s30 then deciding which
		// positions keep each term.
		state.s22 = state.s110 ^ state.s22;
		state.s187 = state.s22 & ~state.s187;
		state.s187 = state.s142 ^ state.s187;
		state.s90 = state.s22 & ~state.s90;
		state.s90 = state.s92 ^ state.s90;
		state.s90 = state.s30 & state.s90;
		state.s48 = state.s22 & state.s48;
		state.s48 = state.s126 ^ state.s48;
		state.s90 = state.s48 ^ state.s90;
		state.s55 = state.s90 ^ state.s55;
		state.s55 = ~state.s55;
		state.s125 = state.s22 & state.s125;
		state.s125 = state.s119 ^ state.s125;
		state.s85 = state.s22 & state.s85;
		state.s85 = state.s43 ^ state.s85;
		state.s85 = state.s30 & ~state.s85;
		state.s85 = state.s187 ^ state.s85;
		state.s29 = state.s85 ^ state.s29;
		state.s163 = state.s22 & ~state.s163;
		state.s163 = state.s180 ^ state.s163;
		state.s74 = state.s22 & ~state.s74;
		state.s74 = state.s60 ^ state.s74;
		state.s74 = state.s74 & state.s30;
		state.s74 = state.s163 ^ state.s74;
		state.s112 = state.s74 ^ state.s112;
		state.s138 = state.s22 & state.s138;
		state.s138 = state.s131 ^ state.s138;
		state.s138 = state.s30 & ~state.s138;
		state.s138 = state.s125 ^ state.s138;
		state.s51 = state.s138 ^ state.s51;
		state.s51 = ~state.s51;
		state.s102 = state.s61 & state.s102;
		state.s102 = state.s27 ^ state.s102;
		// s4 absorbs the result and masks the s26-derived words; s50 then masks each result before
		// they reach s7, s161, s47 and s21.
		state.s4 = state.s102 ^ state.s4;
		state.s156 = state.s4 & ~state.s156;
		state.s156 = state.s72 ^ state.s156;
		state.s17 = state.s4 & state.s17;
		state.s17 = state.s42 ^ state.s17;
		state.s17 = state.s50 | state.s17;
		state.s114 = state.s4 & ~state.s114;
		state.s114 = state.s146 ^ state.s114;
		state.s114 = state.s114 & ~state.s50;
		state.s144 = state.s4 & ~state.s144;
		state.s144 = state.s177 ^ state.s144;
		state.s17 = state.s144 ^ state.s17;
		state.s7 = state.s17 ^ state.s7;
		state.s7 = ~state.s7;
		state.s99 = state.s4 & ~state.s99;
		state.s99 = state.s33 ^ state.s99;
		state.s141 = state.s4 & state.s141;
		state.s141 = state.s165 ^ state.s141;
		state.s141 = state.s50 | state.s141;
		state.s141 = state.s156 ^ state.s141;
		state.s161 = state.s141 ^ state.s161;
		state.s161 = ~state.s161;
		state.s181 = state.s4 & ~state.s181;
		state.s181 = state.s0 ^ state.s181;
		state.s114 = state.s181 ^ state.s114;
		state.s47 = state.s114 ^ state.s47;
		state.s183 = state.s4 & state.s183;
		state.s183 = state.s166 ^ state.s183;
		state.s183 = state.s50 | state.s183;
		state.s183 = state.s99 ^ state.s183;
		state.s21 = state.s183 ^ state.s21;
		// s183 is rebuilt as s100 ^ (s61 & ~s100), which equals s61 | s100; s100 is still the
		// input word at this point.
		state.s183 = state.s61 & ~state.s100;
		state.s183 = state.s100 ^ state.s183;
		state.s176 = state.s183 ^ state.s176;
		state.s176 = state.s176 & ~state.s31;
		state.s176 = state.s73 ^ state.s176;
		state.s176 = state.s23 & ~state.s176;
		state.s1 = state.s183 ^ state.s1;
		state.s1 = state.s31 | state.s1;
		state.s1 = state.s113 ^ state.s1;
		state.s176 = state.s1 ^ state.s176;
		// s54 absorbs the result; combinations of s54 and s30 with s44, s58, s76 and s109, masked
		// by s179 and s164, build the values folded into s9, s121 and s129.
		state.s54 = state.s176 ^ state.s54;
		state.s176 = state.s44 ^ state.s54;
		state.s1 = state.s54 | state.s18;
		state.s1 = state.s58 ^ state.s1;
		state.s1 = state.s179 | state.s1;
		state.s113 = state.s54 | state.s30;
		state.s113 = state.s58 ^ state.s113;
		state.s38 = state.s113 ^ state.s38;
		state.s113 = state.s76 & ~state.s54;
		state.s173 = state.s113 ^ state.s173;
		state.s173 = state.s164 | state.s173;
		state.s73 = state.s54 | state.s76;
		state.s73 = state.s30 ^ state.s73;
		state.s100 = state.s58 & ~state.s54;
		state.s18 = state.s54 | state.s18;
		state.s18 = state.s44 ^ state.s18;
		state.s99 = state.s179 | state.s18;
		state.s157 = state.s18 ^ state.s157;
		state.s157 = state.s164 | state.s157;
		state.s50 = state.s153 & ~state.s54;
		state.s50 = state.s50 & ~state.s179;
		state.s50 = state.s164 | state.s50;
		state.s166 = state.s54 | state.s30;
		state.s166 = state.s96 ^ state.s166;
		state.s96 = state.s76 & ~state.s54;
		state.s96 = state.s76 ^ state.s96;
		state.s96 = state.s179 | state.s96;
		state.s114 = state.s30 & ~state.s54;
		state.s96 = state.s114 ^ state.s96;
		state.s114 = state.s54 | state.s30;
		state.s114 = state.s30 ^ state.s114;
		state.s114 = state.s114 & ~state.s179;
		state.s114 = state.s100 ^ state.s114;
		state.s100 = state.s109 & ~state.s54;
		state.s100 = state.s109 ^ state.s100;
		state.s181 = state.s179 | state.s100;
		state.s181 = state.s176 ^ state.s181;
		state.s176 = state.s44 & ~state.s54;
		state.s176 = state.s30 ^ state.s176;
		state.s1 = state.s176 ^ state.s1;
		state.s50 = state.s1 ^ state.s50;
		state.s176 = state.s179 & state.s176;
		state.s176 = state.s113 ^ state.s176;
		state.s157 = state.s176 ^ state.s157;
		state.s157 = state.s157 & ~state.s49;
		// s44 is reused as scratch here and ends the call as ~s54.
		state.s44 = state.s54 | state.s44;
		state.s44 = state.s76 ^ state.s44;
		state.s99 = state.s44 ^ state.s99;
		state.s44 = state.s54 | state.s76;
		state.s44 = state.s44 & ~state.s179;
		state.s44 = state.s18 ^ state.s44;
		state.s44 = state.s164 | state.s44;
		state.s44 = state.s114 ^ state.s44;
		state.s157 = state.s44 ^ state.s157;
		// The XOR takes s61 as set earlier in this call, and the complement then inverts every bit
		// of s157.
		state.s157 = state.s157 ^ state.s61;
		state.s157 = ~state.s157;
		state.s44 = ~state.s54;
		state.s114 = state.s76 & ~state.s54;
		state.s114 = state.s153 ^ state.s114;
		state.s153 = state.s179 | state.s114;
		state.s153 = state.s100 ^ state.s153;
		state.s153 = state.s153 & ~state.s164;
		state.s153 = state.s38 ^ state.s153;
		state.s114 = state.s114 & ~state.s179;
		state.s114 = state.s166 ^ state.s114;
		state.s114 = state.s114 & ~state.s164;
		state.s114 = state.s181 ^ state.s114;
		state.s181 = state.s109 & ~state.s54;
		state.s181 = state.s58 ^ state.s181;
		state.s162 = state.s181 ^ state.s162;
		state.s162 = state.s164 | state.s162;
		state.s162 = state.s96 ^ state.s162;
		state.s162 = state.s49 | state.s162;
		state.s162 = state.s153 ^ state.s162;
		state.s9 = state.s162 ^ state.s9;
		// s179 is narrowed to s181 & ~s179 only after its reads as a mask above.
		state.s179 = state.s181 & ~state.s179;
		state.s179 = state.s73 ^ state.s179;
		state.s173 = state.s179 ^ state.s173;
		state.s173 = state.s173 & ~state.s49;
		state.s173 = state.s114 ^ state.s173;
		state.s121 = state.s173 ^ state.s121;
		state.s76 = state.s54 | state.s76;
		state.s76 = state.s109 ^ state.s76;
		state.s123 = state.s76 ^ state.s123;
		state.s123 = state.s123 & ~state.s164;
		state.s123 = state.s99 ^ state.s123;
		state.s123 = state.s49 | state.s123;
		state.s123 = state.s50 ^ state.s123;
		state.s129 = state.s123 ^ state.s129;
		state.s129 = ~state.s129;
		state.s183 = state.s15 | state.s183;
		state.s183 = state.s183 & ~state.s31;
		state.s183 = state.s98 ^ state.s183;
		state.s13 = state.s183 ^ state.s13;
		// s32 absorbs the result and masks words built from s159 and s86 earlier, feeding s37,
		// s89, s83, s137, s41, s67, s84 and s101.
		state.s32 = state.s13 ^ state.s32;
		state.s193 = state.s32 | state.s193;
		state.s193 = state.s149 ^ state.s193;
		state.s37 = state.s193 ^ state.s37;
		state.s137 = state.s32 & ~state.s137;
		state.s137 = state.s6 ^ state.s137;
		state.s137 = state.s164 & ~state.s137;
		state.s152 = state.s32 & state.s152;
		state.s152 = state.s79 ^ state.s152;
		state.s152 = state.s152 & ~state.s164;
		state.s159 = state.s32 & state.s159;
		state.s159 = state.s164 | state.s159;
		state.s103 = state.s103 | state.s32;
		state.s103 = state.s169 ^ state.s103;
		state.s89 = state.s103 ^ state.s89;
		state.s86 = state.s32 & ~state.s86;
		state.s86 = state.s3 ^ state.s86;
		state.s152 = state.s86 ^ state.s152;
		state.s83 = state.s152 ^ state.s83;
		state.s83 = ~state.s83;
		state.s137 = state.s86 ^ state.s137;
		state.s137 = state.s137 ^ state.s31;
		state.s137 = ~state.s137;
		state.s59 = state.s32 & state.s59;
		state.s59 = state.s185 ^ state.s59;
		state.s159 = state.s59 ^ state.s159;
		state.s41 = state.s159 ^ state.s41;
		state.s62 = state.s62 & ~state.s32;
		state.s62 = state.s189 ^ state.s62;
		state.s67 = state.s62 ^ state.s67;
		state.s16 = state.s32 & ~state.s16;
		state.s16 = state.s128 ^ state.s16;
		// s164 is read as a mask and overwritten in the same step, then XORed with s151 so that
		// s84 takes the combined value.
		state.s164 = state.s16 & ~state.s164;
		state.s151 = state.s32 & ~state.s151;
		state.s151 = state.s80 ^ state.s151;
		state.s164 = state.s151 ^ state.s164;
		state.s84 = state.s164 ^ state.s84;
		state.s101 = state.s101 & ~state.s32;
		state.s101 = state.s71 ^ state.s101;
		state.s101 = state.s101 ^ state.s15;
		state.s101 = ~state.s101;
		// s171 is rebuilt from s61 & s171 after its earlier uses as a mask on s61.
		state.s171 = state.s61 & state.s171;
		state.s171 = state.s186 ^ state.s171;
		state.s186 = state.s171 & ~state.s15;
		state.s186 = state.s136 ^ state.s186;
		state.s31 = state.s186 & ~state.s31;
		state.s171 = state.s15 | state.s171;
		state.s171 = state.s46 ^ state.s171;
		state.s31 = state.s171 ^ state.s31;
		state.s91 = state.s31 ^ state.s91;
		// s140 absorbs the result; the remaining steps combine it with s93, s108, s122, s20, s12
		// and s4, ending in s11, s97 and the complement in s46.
		state.s140 = state.s91 ^ state.s140;
		state.s91 = state.s108 & ~state.s140;
		state.s95 = state.s95 & ~state.s140;
		state.s95 = state.s20 ^ state.s95;
		state.s95 = state.s95 & state.s122;
		state.s31 = state.s93 & state.s140;
		state.s171 = state.s31 & ~state.s122;
		state.s171 = state.s108 & state.s171;
		state.s171 = state.s132 & ~state.s171;
		state.s46 = state.s28 & ~state.s140;
		state.s46 = state.s20 ^ state.s46;
		state.s15 = state.s122 | state.s140;
		state.s186 = state.s15 & ~state.s108;
		state.s15 = state.s15 | state.s108;
		state.s136 = state.s20 & ~state.s140;
		state.s136 = state.s69 ^ state.s136;
		state.s136 = state.s122 & ~state.s136;
		state.s61 = state.s12 & ~state.s140;
		state.s61 = state.s20 ^ state.s61;
		state.s61 = state.s122 | state.s61;
		state.s61 = state.s158 ^ state.s61;
		state.s61 = state.s4 & ~state.s61;
		state.s71 = state.s140 | state.s20;
		state.s71 = state.s158 ^ state.s71;
		state.s164 = state.s71 & ~state.s122;
		state.s164 = state.s46 ^ state.s164;
		state.s95 = state.s71 ^ state.s95;
		state.s61 = state.s95 ^ state.s61;
		state.s95 = state.s93 & ~state.s140;
		state.s71 = state.s95 & ~state.s122;
		state.s71 = state.s31 ^ state.s71;
		state.s91 = state.s71 ^ state.s91;
		state.s71 = state.s108 & state.s95;
		state.s46 = state.s95 & ~state.s122;
		state.s184 = state.s46 ^ state.s184;
		state.s184 = state.s132 & state.s184;
		state.s184 = state.s186 ^ state.s184;
		state.s184 = state.s184 & ~state.s64;
		// s95 held s93 & ~s140, so these two steps make it the three-way XOR (s93 & ~s140) ^ s122
		// ^ s108.
		state.s95 = state.s95 ^ state.s122;
		state.s95 = state.s95 ^ state.s108;
		state.s186 = state.s140 | state.s158;
		state.s186 = state.s20 ^ state.s186;
		state.s46 = state.s140 | state.s20;
		state.s46 = state.s36 ^ state.s46;
		state.s46 = state.s46 & ~state.s122;
		state.s151 = state.s140 | state.s12;
		state.s151 = state.s20 ^ state.s151;
		state.s151 = state.s122 & ~state.s151;
		state.s151 = state.s158 ^ state.s151;
		state.s151 = state.s4 & state.s151;
		state.s80 = state.s140 & ~state.s122;
		state.s80 = state.s31 ^ state.s80;
		state.s36 = state.s36 & ~state.s140;
		state.s36 = state.s122 | state.s36;
		state.s36 = state.s186 ^ state.s36;
		state.s151 = state.s36 ^ state.s151;
		state.s158 = state.s140 | state.s158;
		state.s158 = state.s12 ^ state.s158;
		state.s46 = state.s158 ^ state.s46;
		state.s46 = state.s4 & state.s46;
		state.s46 = state.s164 ^ state.s46;
		state.s164 = state.s46 & state.s124;
		state.s164 = state.s61 ^ state.s164;
		state.s11 = state.s164 ^ state.s11;
		state.s46 = state.s124 | state.s46;
		state.s46 = state.s61 ^ state.s46;
		state.s97 = state.s46 ^ state.s97;
		state.s136 = state.s158 ^ state.s136;
		state.s136 = state.s4 & ~state.s136;
		state.s158 = state.s122 | state.s140;
		// s140 is not written after it absorbs its result, so this leaves s46 and s140
		// complementary when the call returns.
		state.s46 = ~state.s140;
	}
}
