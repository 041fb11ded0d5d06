/*
 * Runs a fixed, straight-line network of AND, AND-NOT, OR, XOR and NOT steps over the numbered
 * word fields of a CipherState, reading some fields and overwriting others in place. The object
 * keeps only a reference to that state, received at construction, so whatever fills the fields
 * before transform and reads them afterwards works on the same object. Every step is bitwise, so
 * each bit position of the words is computed independently of the others. Many fields serve as
 * scratch and are reassigned several times, so the order of the steps decides which value each
 * read sees.
 */
package com.meldelix.draw2;

/**
 * Implements BlockTransform by working only on the fields of the CipherState it was built with, so
 * two instances built on one CipherState act on the same fields.
 */
final class SerpentBlockEncryptor implements BlockTransform
{
	/**
	 * Final fixes only the reference. transform reassigns the fields inside the referenced object,
	 * so every holder of the same CipherState sees the values left by the last call.
	 */
	final CipherState state;
	/**
	 * Stores the given reference as is, with no null check. A null argument is accepted here and
	 * only fails, as a NullPointerException, at the first field access inside transform.
	 */
	SerpentBlockEncryptor(final CipherState cipherState)
	{
		state = cipherState;
	}

	/**
	 * Many fields are read before they are overwritten; for example, w144 is XORed with its own
	 * incoming value. The outcome therefore depends on what the fields hold on entry, and a second
	 * call on the same state starts from the values this call left behind.
	 */
	@Override
	public void transform(final byte[] input, final byte[] output)
	{
		// Bit-sliced boolean network over the shared state words; the byte arrays are not used here.
		state.w1 = state.w26 & state.w66;
		state.w1 = state.w139 ^ state.w1;
		state.w1 = state.w1 | state.w42;
		state.w1 = state.w1 & (~state.w124);
		// The a & ~b form keeps the bits set in a and clear in b; for example, 1100 & ~1010 gives
		// 0100. This form recurs throughout the method.
		state.w177 = state.w26 & (~state.w4);
		state.w177 = state.w50 ^ state.w177;
		// This accumulates by XOR, combining w177 with the value w144 held on entry. The new w144
		// then feeds w1 in the next step.
		state.w144 = state.w177 ^ state.w144;
		state.w1 = state.w144 ^ state.w1;

		// w181 is read and replaced in the same step, so its entry value is used up here and every
		// later read of w181 sees the new value.
		state.w181 = state.w26 & (~state.w181);
		state.w181 = state.w184 ^ state.w181;
		// w138 holds an accumulation that is passed on to w174, and only after that read is w138
		// reused as scratch. Moving the reassignment of w138 above the w174 update would change
		// w174.
		state.w138 = state.w181 ^ state.w138;
		state.w174 = state.w138 ^ state.w174;
		state.w138 = state.w26 & (~state.w4);
		state.w138 = state.w66 ^ state.w138;
		state.w100 = state.w138 ^ state.w100;
		state.w148 = state.w100 ^ state.w148;
		// w100 is overwritten only after its accumulated value has been folded into w148 in the
		// previous step.
		state.w100 = state.w26 & (~state.w50);
		state.w44 = state.w100 ^ state.w44;
		state.w64 = state.w44 ^ state.w64;

		// w139 was read with its entry value at the top of the method. This reassignment must stay
		// after that read, or w1 would change.
		state.w139 = state.w26 & state.w139;
		state.w139 = state.w180 ^ state.w139;
		state.w168 = state.w139 ^ state.w168;
		state.w139 = state.w42 & state.w139;
		state.w139 = state.w71 ^ state.w139;
		// Together with the next step, this gives w186 = w42 & ~(w186 ^ w26) before the w127, w124
		// and w168 terms are applied.
		state.w186 = state.w186 ^ state.w26;
		state.w186 = state.w42 & (~state.w186);
		state.w186 = state.w127 ^ state.w186;
		state.w186 = state.w124 | state.w186;
		state.w186 = state.w168 ^ state.w186;
		// These four XORs chain so that w5 ends as the XOR of the entry values of w5, w82, w101,
		// w128 and w122. The partial sums left in w128, w101 and w82 are dropped by the
		// reassignments that follow.
		state.w128 = state.w122 ^ state.w128;
		state.w101 = state.w128 ^ state.w101;
		state.w82 = state.w101 ^ state.w82;
		state.w5 = state.w82 ^ state.w5;
		// From here, the freshly updated w5 and w21 drive a run of derived masks, and w82 becomes
		// scratch holding w21 | w5.
		state.w82 = state.w21 | state.w5;
		state.w101 = state.w37 | state.w82;
		// (w21 | w5) & ~w21 reduces to w5 & ~w21. With w21=1010 and w5=0110, the OR is 1110 and
		// masking off w21 leaves 0100.
		state.w128 = state.w82 & (~state.w21);
		state.w82 = state.w82 & (~state.w37);
		state.w82 = state.w5 ^ state.w82;
		// w122 holds w5 & w21 until it is reassigned from w154, and every read of it in between
		// sees this value.
		state.w122 = state.w5 & state.w21;
		state.w168 = state.w37 | state.w122;
		state.w168 = state.w128 ^ state.w168;
		state.w165 = state.w168 ^ state.w165;
		// (w37 | w122) ^ w122 equals w37 & ~w122: a bit set in w122 cancels to 0, otherwise the
		// bit of w37 passes through.
		state.w128 = state.w37 | state.w122;
		state.w128 = state.w122 ^ state.w128;
		state.w127 = state.w122 & (~state.w37);
		// w71 ends as w29 & (w37 | w122), which is one of the terms later folded into w52.
		state.w71 = state.w37 | state.w122;
		state.w71 = state.w29 & state.w71;
		// (w122 & ~w37) ^ w122 equals w122 & w37, so w180 ends as w29 & ~(w122 & w37).
		state.w180 = state.w122 & (~state.w37);
		state.w180 = state.w122 ^ state.w180;
		state.w180 = state.w29 & (~state.w180);

		// w122 is reused here. Its earlier value w5 & w21 can no longer be read after this step,
		// so all users of it must stay above.
		state.w122 = state.w154 & (~state.w5);
		state.w49 = state.w122 ^ state.w49;
		state.w49 = state.w121 | state.w49;
		// (w33 & ~w122) ^ w122 is the same as w33 | w122: a set bit of w122 gives 0 ^ 1 = 1, and a
		// clear bit passes w33 through. The next step then clears the bits that are set in w121.
		state.w44 = state.w33 & (~state.w122);
		state.w44 = state.w122 ^ state.w44;
		state.w44 = state.w44 & (~state.w121);
		state.w100 = state.w33 & (~state.w122);
		state.w100 = state.w5 ^ state.w100;
		state.w49 = state.w100 ^ state.w49;
		// The same expression as two steps earlier is computed again because w100 was changed in
		// between. This copy is the one later XORed with w91.
		state.w100 = state.w33 & (~state.w122);
		state.w138 = state.w5 | state.w122;
		state.w66 = state.w138 & (~state.w121);
		state.w28 = state.w138 ^ state.w28;
		state.w181 = state.w138 ^ state.w33;
		// w138 ends as (w33 & (w5 | w122)) ^ w122. Its masked form goes to w184 before w138 is
		// reused further down.
		state.w138 = state.w33 & state.w138;
		state.w138 = state.w122 ^ state.w138;
		state.w184 = state.w138 & (~state.w121);
		state.w144 = state.w33 & (~state.w5);
		state.w177 = state.w121 | state.w144;
		state.w177 = state.w181 ^ state.w177;
		state.w177 = state.w51 | state.w177;
		// w181 now holds w5 ^ w21, the shared input of the next several derivations.
		state.w181 = state.w5 ^ state.w21;
		state.w52 = state.w181 & (~state.w37);
		state.w52 = state.w5 ^ state.w52;
		state.w166 = state.w29 & (~state.w181);
		state.w166 = state.w82 ^ state.w166;
		state.w166 = state.w84 & (~state.w166);
		// w101 still holds w37 | w82, taken when w82 was w21 | w5, so this step yields (w37 | w21
		// | w5) ^ w5 ^ w21.
		state.w101 = state.w181 ^ state.w101;
		state.w101 = state.w29 & (~state.w101);
		state.w101 = state.w52 ^ state.w101;
		state.w52 = state.w181 & (~state.w37);
		state.w52 = state.w21 ^ state.w52;
		state.w82 = state.w29 & (~state.w52);
		state.w82 = state.w5 ^ state.w82;
		state.w82 = state.w84 & state.w82;
		// w165 still holds the accumulation built from w168 above, so this step folds that value
		// into w82.
		state.w82 = state.w165 ^ state.w82;
		state.w52 = state.w29 & (~state.w52);
		state.w52 = state.w128 ^ state.w52;
		state.w52 = state.w84 & (~state.w52);
		state.w128 = state.w29 & (~state.w181);
		state.w128 = state.w168 ^ state.w128;
		state.w128 = state.w84 & state.w128;
		state.w128 = state.w101 ^ state.w128;
		// Order matters here: w101 reads w128 before the next step narrows w128 to w128 & w121.
		state.w101 = state.w121 | state.w128;
		state.w128 = state.w128 & state.w121;
		state.w127 = state.w181 ^ state.w127;
		state.w180 = state.w127 ^ state.w180;
		state.w166 = state.w180 ^ state.w166;
		// w180 is computed from w166 before w166 is replaced by w121 & w166 a few steps later.
		// Swapping them would feed a different w166 into w108.
		state.w180 = state.w121 | state.w166;
		state.w180 = state.w82 ^ state.w180;
		state.w108 = state.w180 ^ state.w108;
		// w180 is reused right after its value was folded into w108, so w108 keeps that
		// contribution and w180 becomes w93 ^ w108 using the updated w108.
		state.w180 = state.w93 ^ state.w108;
		state.w166 = state.w121 & state.w166;
		state.w166 = state.w82 ^ state.w166;
		state.w164 = state.w166 ^ state.w164;

		// w164, updated just above, now acts as the selector for a group of updates. w131 and w38
		// are combined with it before w131 is reassigned.
		state.w119 = state.w164 & state.w119;
		state.w119 = state.w131 ^ state.w119;
		state.w41 = state.w119 ^ state.w41;
		state.w119 = state.w164 ^ state.w38;
		state.w131 = state.w38 & state.w164;
		state.w6 = state.w164 & (~state.w6);
		state.w6 = state.w173 ^ state.w6;
		state.w84 = state.w6 ^ state.w84;
		state.w6 = state.w38 & (~state.w164);
		state.w173 = state.w38 & (~state.w164);
		state.w58 = state.w164 & (~state.w58);
		state.w58 = state.w172 ^ state.w58;
		state.w31 = state.w58 ^ state.w31;
		state.w58 = state.w38 & state.w164;
		// w83 ends as ((w83 & ~w164) ^ w172) ^ w154, with w172 and w154 both still at their entry
		// values at this point.
		state.w83 = state.w83 & (~state.w164);
		state.w83 = state.w172 ^ state.w83;
		state.w83 = state.w83 ^ state.w154;

		// This chain folds w127, w71 and w52 into w101 and then into w34, which from here serves
		// as a bit selector for several fields.
		state.w71 = state.w127 ^ state.w71;
		state.w52 = state.w71 ^ state.w52;
		state.w101 = state.w52 ^ state.w101;
		state.w34 = state.w101 ^ state.w34;
		// Selector pattern: where w34 has a 0 bit, the result bit is just the XOR partner; where
		// it has a 1 bit, the partner is XORed with the field's bit. With w34=1100 and w148=1010,
		// the AND gives 1000.
		state.w148 = state.w34 & state.w148;
		state.w148 = state.w68 ^ state.w148;
		state.w161 = state.w148 ^ state.w161;
		state.w174 = state.w34 & state.w174;
		state.w174 = state.w186 ^ state.w174;
		state.w7 = state.w174 ^ state.w7;
		state.w64 = state.w34 & (~state.w64);
		state.w64 = state.w74 ^ state.w64;
		state.w47 = state.w64 ^ state.w47;
		// w64, w74, w174 and w186 all start from w47 & w31. Each copy is later XORed with a
		// different term, so one shared value seeds four separate results.
		state.w64 = state.w47 & state.w31;

		state.w74 = state.w47 & state.w31;
		state.w174 = state.w47 & state.w31;
		state.w186 = state.w47 & state.w31;
		// w139 still holds the value from the w42 step near the top, and w1 still holds its first
		// result, so w21 picks up both.
		state.w139 = state.w34 & (~state.w139);
		state.w139 = state.w1 ^ state.w139;
		state.w21 = state.w139 ^ state.w21;

		// This uses w21 as just updated, and w139 becomes w84 | w21 for later use.
		state.w139 = state.w84 | state.w21;
		state.w128 = state.w52 ^ state.w128;
		state.w149 = state.w128 ^ state.w149;

		// w149, updated from w128 just above, is the selector for the next group. Variants of the
		// pattern "field AND w149, then XOR, then mask or OR with w2" repeat for w114, w60, w175,
		// w94 and others.
		state.w114 = state.w114 & state.w149;
		state.w114 = state.w171 ^ state.w114;
		state.w60 = state.w60 & state.w149;
		state.w60 = state.w97 ^ state.w60;
		state.w60 = state.w60 & (~state.w2);

		state.w60 = state.w114 ^ state.w60;
		state.w114 = state.w149 & (~state.w81);
		state.w114 = state.w175 ^ state.w114;
		state.w114 = state.w114 | state.w2;
		state.w175 = state.w149 & (~state.w142);
		state.w175 = state.w19 ^ state.w175;
		state.w175 = state.w175 | state.w2;
		state.w94 = state.w149 & (~state.w94);
		state.w94 = state.w142 ^ state.w94;
		state.w94 = state.w2 & state.w94;
		state.w56 = state.w56 & state.w149;
		state.w56 = state.w40 ^ state.w56;
		// w171 is reassigned only after its entry value was used in the w114 step above.
		state.w171 = state.w149 | state.w171;
		state.w171 = state.w81 ^ state.w171;
		state.w114 = state.w171 ^ state.w114;
		state.w94 = state.w171 ^ state.w94;
		state.w102 = state.w102 ^ state.w149;
		state.w175 = state.w102 ^ state.w175;
		state.w167 = state.w149 & state.w167;
		state.w167 = state.w97 ^ state.w167;
		state.w167 = state.w167 | state.w2;
		state.w167 = state.w56 ^ state.w167;
		state.w56 = state.w19 & (~state.w149);
		state.w56 = state.w2 | state.w56;
		state.w97 = state.w149 & (~state.w97);
		state.w97 = state.w95 ^ state.w97;
		state.w56 = state.w97 ^ state.w56;
		state.w97 = state.w149 & (~state.w24);
		state.w97 = state.w72 ^ state.w97;
		state.w97 = state.w97 & (~state.w2);
		// w19 is XORed with w149 only after the step above read its previous value for w56.
		state.w19 = state.w19 ^ state.w149;
		state.w97 = state.w19 ^ state.w97;
		state.w136 = state.w149 & (~state.w136);
		state.w136 = state.w158 ^ state.w136;
		state.w136 = state.w2 | state.w136;
		state.w183 = state.w149 & state.w183;
		state.w183 = state.w185 ^ state.w183;
		state.w136 = state.w183 ^ state.w136;
		// w183 and w185 both start as w33 & ~w5. w185 is narrowed at once, while w183 keeps this
		// value until it is XORed with w91 further down.
		state.w183 = state.w33 & (~state.w5);
		state.w185 = state.w33 & (~state.w5);
		state.w185 = state.w122 ^ state.w185;
		state.w185 = state.w185 & (~state.w121);
		// w158 = w154 | w5 is the shared input of the next steps. w122 ends as (w33 & ~w158) ^
		// w158, which equals w33 | w158.
		state.w158 = state.w154 | state.w5;
		state.w19 = state.w33 & (~state.w158);
		state.w72 = state.w33 & (~state.w158);
		state.w72 = state.w122 ^ state.w72;
		state.w122 = state.w33 & (~state.w158);
		state.w122 = state.w158 ^ state.w122;

		// w158 and w95 split w5 by w154: w158 keeps the bits set in both, and w95 keeps the bits
		// of w5 where w154 is 0.
		state.w158 = state.w154 & state.w5;
		state.w95 = state.w5 & (~state.w154);
		state.w185 = state.w95 ^ state.w185;
		state.w185 = state.w51 | state.w185;
		state.w185 = state.w49 ^ state.w185;
		state.w49 = state.w33 & (~state.w95);
		state.w49 = state.w95 ^ state.w49;
		state.w49 = state.w121 & (~state.w49);
		state.w49 = state.w144 ^ state.w49;
		state.w49 = state.w51 | state.w49;
		// With w95 = w5 & ~w154, w5 & ~w95 reduces to w5 & w154. For w5=1100 and w154=1010, w95 is
		// 0100 and the result is 1000.
		state.w144 = state.w5 & (~state.w95);
		state.w102 = state.w121 | state.w144;
		state.w91 = state.w144 ^ state.w91;
		state.w177 = state.w91 ^ state.w177;
		// (w33 & w95) ^ w95 equals w95 & ~w33.
		state.w91 = state.w33 & state.w95;
		state.w91 = state.w95 ^ state.w91;
		state.w171 = state.w91 & state.w121;
		state.w171 = state.w144 ^ state.w171;
		state.w171 = state.w51 | state.w171;
		state.w66 = state.w91 ^ state.w66;
		state.w66 = state.w51 | state.w66;
		state.w144 = state.w121 | state.w91;
		state.w144 = state.w138 ^ state.w144;
		state.w171 = state.w144 ^ state.w171;
		state.w102 = state.w91 ^ state.w102;
		state.w102 = state.w102 & (~state.w51);
		// w91 is set to w154 ^ w5 and keeps this value until the very last step of the method,
		// which computes w33 & ~w91.
		state.w91 = state.w154 ^ state.w5;
		state.w100 = state.w91 ^ state.w100;
		state.w100 = state.w100 & (~state.w121);
		state.w100 = state.w122 ^ state.w100;
		state.w102 = state.w100 ^ state.w102;
		state.w102 = state.w123 & (~state.w102);
		state.w102 = state.w171 ^ state.w102;
		// w135, updated here, drives the next long group together with w10, w26, w34 and w105. w10
		// is read with its entry value throughout, because it is not rewritten until much later.
		state.w135 = state.w102 ^ state.w135;
		state.w102 = state.w26 & state.w135;
		state.w102 = state.w102 & (~state.w34);
		state.w102 = state.w105 | state.w102;
		// w171 = w10 ^ w135 and w144 = w10 & ~w135 are the two base values reused in the steps
		// below.
		state.w171 = state.w10 ^ state.w135;
		state.w100 = state.w26 & state.w171;
		state.w122 = state.w171 ^ state.w26;
		state.w144 = state.w10 & (~state.w135);
		state.w138 = state.w26 & state.w144;
		state.w138 = state.w10 ^ state.w138;
		state.w81 = state.w138 | state.w34;
		state.w81 = state.w10 ^ state.w81;
		state.w81 = state.w105 | state.w81;
		state.w142 = state.w26 & state.w144;
		state.w128 = state.w34 & (~state.w142);
		state.w128 = state.w10 ^ state.w128;
		state.w52 = state.w34 & (~state.w142);
		state.w52 = state.w171 ^ state.w52;
		state.w142 = state.w34 & state.w142;
		state.w142 = state.w26 ^ state.w142;
		state.w142 = state.w142 & (~state.w105);
		state.w142 = state.w52 ^ state.w142;
		state.w52 = state.w26 & (~state.w144);
		state.w52 = state.w135 ^ state.w52;
		// (w26 & ~w135) ^ w135 equals w26 | w135. With w26=1100 and w135=1010, the AND-NOT gives
		// 0100 and the XOR gives 1110.
		state.w1 = state.w26 & (~state.w135);
		state.w1 = state.w135 ^ state.w1;
		state.w148 = state.w1 & (~state.w34);
		state.w148 = state.w26 ^ state.w148;
		state.w148 = state.w105 | state.w148;
		// w1 is masked only after the step above used its unmasked value for w148.
		state.w1 = state.w1 & (~state.w34);
		state.w175 = state.w135 & (~state.w175);
		state.w175 = state.w94 ^ state.w175;
		state.w37 = state.w175 ^ state.w37;
		// Once w37 is updated, these steps derive its pairings with w7. w68 and w101 both end up
		// as w37 & ~w7, and w127 and w172 both end up as w7 & ~w37, reached by different routes.
		state.w175 = state.w7 ^ state.w37;
		state.w94 = state.w7 & state.w37;
		state.w68 = state.w37 & (~state.w94);
		state.w101 = state.w37 & (~state.w7);
		state.w71 = state.w7 | state.w37;
		state.w127 = state.w71 & (~state.w37);
		state.w172 = state.w7 & (~state.w37);
		state.w167 = state.w135 & (~state.w167);
		state.w167 = state.w114 ^ state.w167;
		state.w89 = state.w167 ^ state.w89;
		// w167 ends as w34 & (w144 ^ (w26 & w135 & w10)).
		state.w167 = state.w135 & state.w10;
		state.w167 = state.w26 & state.w167;
		state.w167 = state.w144 ^ state.w167;
		state.w167 = state.w34 & state.w167;
		// w114 = w10 | w135 feeds w166, w144 and w100. w144 is overwritten only after the w166
		// step has read it.
		state.w114 = state.w10 | state.w135;
		state.w166 = state.w26 & (~state.w114);
		state.w166 = state.w144 ^ state.w166;
		state.w166 = state.w166 & (~state.w34);
		state.w144 = state.w114 ^ state.w26;
		state.w167 = state.w144 ^ state.w167;
		state.w81 = state.w167 ^ state.w81;
		state.w100 = state.w114 ^ state.w100;
		state.w100 = state.w100 | state.w34;
		state.w100 = state.w138 ^ state.w100;
		state.w60 = state.w135 & (~state.w60);
		state.w60 = state.w136 ^ state.w60;
		state.w67 = state.w60 ^ state.w67;
		// w60 becomes w34 & ~(w26 & ~w135), reused after its earlier value was folded into w67.
		state.w60 = state.w26 & (~state.w135);
		state.w60 = state.w34 & (~state.w60);
		state.w136 = state.w26 & state.w135;
		state.w136 = state.w171 ^ state.w136;
		state.w136 = state.w136 | state.w34;
		state.w136 = state.w10 ^ state.w136;
		state.w136 = state.w136 & (~state.w105);
		state.w136 = state.w100 ^ state.w136;
		state.w136 = state.w2 & (~state.w136);
		state.w136 = state.w81 ^ state.w136;
		state.w134 = state.w136 ^ state.w134;
		state.w97 = state.w135 & (~state.w97);
		state.w97 = state.w56 ^ state.w97;
		state.w15 = state.w97 ^ state.w15;
		// w97 = w135 & ~w10, so the next step, w135 & ~w97, reduces to w135 & w10.
		state.w97 = state.w135 & (~state.w10);
		state.w56 = state.w135 & (~state.w97);
		state.w56 = state.w34 & (~state.w56);
		state.w56 = state.w105 | state.w56;
		state.w56 = state.w128 ^ state.w56;
		state.w56 = state.w2 & (~state.w56);
		state.w1 = state.w97 ^ state.w1;
		state.w1 = state.w105 | state.w1;
		state.w1 = state.w166 ^ state.w1;
		state.w1 = state.w2 & state.w1;
		state.w1 = state.w142 ^ state.w1;
		// w39, updated here, drives the following group together with w31, w47, w89, w7 and w15.
		state.w39 = state.w1 ^ state.w39;
		// w1 = w39 & w31 is read several times below. It is reassigned to w7 & ~w39 only after its
		// last read in this group.
		state.w1 = state.w39 & state.w31;
		state.w142 = state.w47 & state.w1;
		state.w142 = state.w39 ^ state.w142;
		state.w142 = state.w89 & (~state.w142);
		state.w166 = state.w47 & state.w1;
		state.w128 = state.w47 & (~state.w39);
		state.w128 = state.w31 ^ state.w128;
		state.w128 = state.w128 | state.w89;
		state.w136 = state.w39 & state.w7;
		state.w81 = state.w7 & (~state.w136);
		state.w186 = state.w39 ^ state.w186;
		state.w100 = state.w47 & (~state.w39);
		state.w171 = state.w39 & (~state.w7);
		// w167 = w31 ^ w39 serves as the mask for several updates until it is reassigned from w26
		// & w97.
		state.w167 = state.w31 ^ state.w39;
		state.w144 = state.w47 & (~state.w167);
		state.w144 = state.w31 ^ state.w144;
		state.w144 = state.w89 & state.w144;
		state.w144 = state.w39 ^ state.w144;
		state.w82 = state.w47 & (~state.w167);
		state.w82 = state.w1 ^ state.w82;
		state.w82 = state.w82 & (~state.w89);
		state.w181 = state.w47 & state.w167;
		state.w168 = state.w47 & state.w167;
		state.w74 = state.w167 ^ state.w74;
		state.w74 = state.w74 & (~state.w89);
		state.w165 = state.w47 & (~state.w167);
		state.w176 = state.w39 & state.w15;
		// w182 = w31 | w39 is folded into w100 and then reused as scratch for w47 & ~w182.
		state.w182 = state.w31 | state.w39;
		state.w100 = state.w182 ^ state.w100;
		state.w111 = state.w100 | state.w89;
		state.w111 = state.w168 ^ state.w111;
		state.w142 = state.w100 ^ state.w142;
		state.w182 = state.w47 & (~state.w182);
		state.w182 = state.w1 ^ state.w182;
		state.w74 = state.w182 ^ state.w74;
		state.w182 = state.w89 & state.w182;
		state.w1 = state.w7 & (~state.w39);
		// w100 = w31 & ~w39 here, so the later w100 | w39 reduces to w31 | w39.
		state.w100 = state.w31 & (~state.w39);
		state.w181 = state.w100 ^ state.w181;
		state.w128 = state.w181 ^ state.w128;
		state.w181 = state.w100 | state.w89;
		state.w178 = state.w47 & (~state.w100);

		state.w174 = state.w100 ^ state.w174;
		state.w99 = state.w174 & (~state.w89);
		state.w99 = state.w186 ^ state.w99;
		state.w174 = state.w174 & (~state.w89);
		state.w174 = state.w31 ^ state.w174;
		state.w100 = state.w100 | state.w39;
		state.w163 = state.w47 & state.w100;
		state.w163 = state.w163 & (~state.w89);
		state.w165 = state.w100 ^ state.w165;
		state.w165 = state.w89 & state.w165;
		state.w165 = state.w168 ^ state.w165;
		state.w168 = state.w47 & state.w100;
		state.w168 = state.w100 ^ state.w168;
		state.w168 = state.w168 & (~state.w89);
		state.w168 = state.w186 ^ state.w168;
		// w186 = w39 | w7, so w186 & ~w7 reduces to w39 & ~w7 before it is ORed with w15 into
		// w113.
		state.w186 = state.w39 | state.w7;
		state.w100 = state.w186 & (~state.w7);
		state.w113 = state.w15 | state.w100;

		// w155 = w39 & ~w31 seeds several fields and is replaced by w39 ^ w7 only after its last
		// use in this group.
		state.w155 = state.w39 & (~state.w31);
		state.w166 = state.w155 ^ state.w166;
		state.w182 = state.w166 ^ state.w182;
		state.w166 = state.w166 & (~state.w89);
		state.w166 = state.w39 ^ state.w166;
		state.w178 = state.w155 ^ state.w178;
		state.w181 = state.w178 ^ state.w181;
		state.w178 = state.w47 & state.w155;
		state.w178 = state.w167 ^ state.w178;
		state.w163 = state.w178 ^ state.w163;
		state.w64 = state.w155 ^ state.w64;
		state.w178 = state.w64 & (~state.w89);
		state.w178 = state.w155 ^ state.w178;
		state.w64 = state.w64 & (~state.w89);
		state.w64 = state.w47 ^ state.w64;
		state.w155 = state.w39 ^ state.w7;
		// These steps finish w60 and fold it into w56. The last XOR uses w33, which no step of the
		// method writes.
		state.w167 = state.w26 & state.w97;
		state.w60 = state.w167 ^ state.w60;
		state.w60 = state.w60 & (~state.w105);
		state.w167 = state.w34 & (~state.w97);
		state.w167 = state.w122 ^ state.w167;
		state.w60 = state.w167 ^ state.w60;
		state.w56 = state.w60 ^ state.w56;
		state.w56 = state.w56 ^ state.w33;
		state.w97 = state.w26 & (~state.w97);
		state.w97 = state.w114 ^ state.w97;
		state.w114 = state.w34 & (~state.w97);
		state.w114 = state.w52 ^ state.w114;
		state.w148 = state.w114 ^ state.w148;
		state.w148 = state.w2 & (~state.w148);
		state.w97 = state.w34 & state.w97;
		state.w97 = state.w138 ^ state.w97;
		state.w102 = state.w97 ^ state.w102;
		state.w148 = state.w102 ^ state.w148;
		// w45 is updated here, and w7 & w45 goes straight into both w148 and w102.
		state.w45 = state.w148 ^ state.w45;
		state.w148 = state.w7 & state.w45;
		state.w102 = state.w7 & state.w45;
		// w127 still holds w7 & ~w37, so this gives w45 & ~(w7 & ~w37).
		state.w127 = state.w45 & (~state.w127);
		state.w19 = state.w91 ^ state.w19;
		state.w184 = state.w19 ^ state.w184;
		state.w183 = state.w91 ^ state.w183;
		state.w44 = state.w183 ^ state.w44;
		state.w49 = state.w44 ^ state.w49;
		state.w44 = state.w33 & (~state.w91);
		state.w44 = state.w154 ^ state.w44;
		state.w44 = state.w44 & (~state.w51);
		state.w44 = state.w72 ^ state.w44;
		state.w44 = state.w123 & (~state.w44);
		state.w44 = state.w49 ^ state.w44;
		// After w20 is updated, (w4 | w20) & ~w4 reduces to w20 & ~w4. With w4=1100 and w20=1010,
		// the OR is 1110 and masking gives 0010.
		state.w20 = state.w44 ^ state.w20;
		state.w44 = state.w4 | state.w20;

		state.w44 = state.w44 & (~state.w4);
		// w49, w72, w154 and w183 all start as w36 | w44, and each is then combined with a
		// different term.
		state.w49 = state.w36 | state.w44;
		state.w49 = state.w4 ^ state.w49;
		state.w72 = state.w36 | state.w44;
		state.w154 = state.w36 | state.w44;
		state.w183 = state.w36 | state.w44;
		// w19 ends as w140 & ~(w44 ^ (w4 & ~w20 & ~w36)).
		state.w19 = state.w4 & (~state.w20);
		state.w19 = state.w19 & (~state.w36);
		state.w19 = state.w44 ^ state.w19;
		state.w19 = state.w140 & (~state.w19);
		// w97 = w4 & ~(w20 & w4) reduces to w4 & ~w20.
		state.w44 = state.w20 & state.w4;
		state.w97 = state.w4 & (~state.w44);
		state.w138 = state.w36 | state.w97;
		state.w138 = state.w44 ^ state.w138;
		state.w44 = state.w20 & (~state.w4);
		state.w72 = state.w44 ^ state.w72;
		state.w72 = state.w140 & (~state.w72);
		state.w114 = state.w44 & (~state.w36);
		state.w114 = state.w140 & (~state.w114);
		state.w44 = state.w44 & (~state.w36);
		state.w44 = state.w97 ^ state.w44;
		state.w72 = state.w44 ^ state.w72;
		state.w114 = state.w44 ^ state.w114;
		state.w44 = state.w140 & state.w20;
		// w97 = w20 ^ w4 replaces the earlier value after its last read, and w154 then adds it to
		// w36 | w44.
		state.w97 = state.w20 ^ state.w4;
		state.w154 = state.w97 ^ state.w154;
		state.w44 = state.w154 ^ state.w44;
		state.w154 = state.w140 & state.w97;
		state.w154 = state.w49 ^ state.w154;
		state.w154 = state.w154 & state.w12;
		state.w49 = state.w36 | state.w97;
		state.w49 = state.w20 ^ state.w49;
		state.w19 = state.w49 ^ state.w19;
		state.w154 = state.w19 ^ state.w154;
		// w19 reads w154 before the next step clears w124's bits from it, so both sides of the
		// w124 split are kept.
		state.w19 = state.w124 & (~state.w154);
		state.w154 = state.w154 & (~state.w124);
		state.w49 = state.w36 | state.w97;
		state.w49 = state.w4 ^ state.w49;
		state.w52 = state.w140 & (~state.w49);
		state.w52 = state.w183 ^ state.w52;
		state.w52 = state.w12 & state.w52;
		state.w52 = state.w72 ^ state.w52;
		state.w19 = state.w52 ^ state.w19;
		// w63, updated here, selects for eight fields. Each field is set to (w63 & x) or (w63 &
		// ~x) and then XORed with a partner, so where a bit of w63 is 0 the result bit is the
		// partner bit alone.
		state.w63 = state.w19 ^ state.w63;
		state.w178 = state.w63 & state.w178;
		state.w178 = state.w166 ^ state.w178;
		state.w142 = state.w63 & state.w142;
		state.w142 = state.w181 ^ state.w142;
		state.w99 = state.w63 & (~state.w99);
		state.w99 = state.w168 ^ state.w99;
		state.w174 = state.w63 & (~state.w174);
		state.w174 = state.w163 ^ state.w174;
		state.w82 = state.w63 & (~state.w82);
		state.w82 = state.w74 ^ state.w82;
		state.w111 = state.w63 & state.w111;
		state.w111 = state.w165 ^ state.w111;
		state.w182 = state.w63 & (~state.w182);
		state.w182 = state.w128 ^ state.w182;
		state.w64 = state.w63 & state.w64;
		state.w64 = state.w144 ^ state.w64;
		state.w154 = state.w52 ^ state.w154;
		state.w53 = state.w154 ^ state.w53;
		state.w49 = state.w140 & (~state.w49);
		state.w49 = state.w4 ^ state.w49;
		state.w49 = state.w12 & (~state.w49);
		state.w49 = state.w44 ^ state.w49;
		state.w97 = state.w140 & state.w97;
		state.w97 = state.w138 ^ state.w97;
		state.w97 = state.w12 & state.w97;
		state.w97 = state.w114 ^ state.w97;
		state.w114 = state.w124 & (~state.w97);
		state.w114 = state.w49 ^ state.w114;
		// w11 is updated here and, together with w41, forms the base values of the next group.
		state.w11 = state.w114 ^ state.w11;

		// (w11 & ~w41) ^ w41 equals w11 | w41, and (w11 & w41) ^ w41 in the following steps equals
		// w41 & ~w11.
		state.w114 = state.w11 & (~state.w41);
		state.w114 = state.w41 ^ state.w114;
		state.w138 = state.w11 & state.w41;
		state.w44 = state.w11 & state.w41;
		state.w44 = state.w41 ^ state.w44;
		state.w154 = state.w44 & (~state.w134);
		state.w154 = state.w138 ^ state.w154;
		state.w44 = state.w44 & (~state.w134);
		state.w138 = state.w11 & (~state.w41);
		// w97 combines its w124-masked value with w49 and with w123, which is never written in
		// this method. It then serves with w83 as the base for the next derivations.
		state.w97 = state.w97 & (~state.w124);
		state.w97 = state.w49 ^ state.w97;
		state.w97 = state.w97 ^ state.w123;
		// Since w49 = w97 & ~w83, the OR with w83 equals w97 | w83, the same value that w144
		// receives next.
		state.w49 = state.w97 & (~state.w83);
		state.w52 = state.w49 | state.w83;
		state.w144 = state.w97 | state.w83;
		state.w128 = state.w67 | state.w144;
		state.w165 = state.w67 | state.w144;
		state.w74 = state.w97 ^ state.w83;
		state.w163 = state.w83 & state.w97;
		state.w168 = state.w83 & (~state.w97);
		state.w165 = state.w168 ^ state.w165;
		// With w168 = w83 & ~w97, w83 & ~w168 reduces to w83 & w97.
		state.w181 = state.w83 & (~state.w168);
		state.w166 = state.w33 & state.w91;
		state.w166 = state.w158 ^ state.w166;
		state.w125 = state.w166 ^ state.w125;
		state.w125 = state.w125 & (~state.w51);
		state.w125 = state.w184 ^ state.w125;
		state.w125 = state.w123 & state.w125;
		state.w125 = state.w185 ^ state.w125;
		// w132, updated here, drives most steps to the end of the method, together with w30, w36,
		// w38, w93, w104, w108 and w187.
		state.w132 = state.w125 ^ state.w132;
		// w125 reads w0 before w0 is reassigned from w132 & ~w0 much later, so this step sees w0's
		// entry value.
		state.w125 = state.w0 ^ state.w132;
		state.w185 = state.w36 | state.w132;
		state.w184 = state.w132 & (~state.w48);
		state.w184 = state.w141 ^ state.w184;
		state.w184 = state.w30 | state.w184;
		state.w166 = state.w104 & (~state.w132);
		state.w166 = state.w187 ^ state.w166;
		state.w166 = state.w30 | state.w166;
		state.w156 = state.w132 & (~state.w156);
		state.w156 = state.w3 ^ state.w156;
		state.w184 = state.w156 ^ state.w184;
		state.w156 = state.w132 & state.w14;
		state.w156 = state.w18 ^ state.w156;
		state.w156 = state.w30 | state.w156;
		state.w156 = state.w125 ^ state.w156;
		state.w141 = state.w132 & (~state.w141);
		state.w141 = state.w48 ^ state.w141;
		state.w141 = state.w30 | state.w141;
		// (w132 & w104) ^ w104 equals w104 & ~w132. In the next pair, (w48 & ~w30) ^ w48 equals
		// w48 & w30.
		state.w48 = state.w132 & state.w104;
		state.w48 = state.w104 ^ state.w48;
		state.w125 = state.w48 & (~state.w30);
		state.w125 = state.w48 ^ state.w125;
		state.w125 = state.w125 | state.w38;
		state.w48 = state.w132 & (~state.w93);
		state.w18 = state.w108 & state.w48;

		state.w3 = state.w48 ^ state.w108;
		state.w3 = state.w3 & state.w36;
		state.w3 = state.w3 & (~state.w187);
		state.w158 = state.w48 & state.w36;
		state.w162 = state.w132 & (~state.w162);
		state.w162 = state.w137 ^ state.w162;
		state.w17 = state.w162 ^ state.w17;
		state.w125 = state.w17 ^ state.w125;
		// After w112 is updated, w125 = w41 ^ w112 together with w11 and w134 drives the following
		// masks.
		state.w112 = state.w125 ^ state.w112;
		state.w125 = state.w41 ^ state.w112;
		state.w17 = state.w125 ^ state.w11;
		state.w17 = state.w17 | state.w134;
		// (w11 & ~w125) ^ w125 equals w11 | w125, which gives w137 before the OR with w134.
		state.w162 = state.w11 & (~state.w125);
		state.w137 = state.w11 & (~state.w125);
		state.w137 = state.w125 ^ state.w137;
		state.w137 = state.w137 | state.w134;
		state.w19 = state.w112 & (~state.w41);
		state.w138 = state.w19 ^ state.w138;
		state.w138 = state.w134 & state.w138;
		state.w138 = state.w114 ^ state.w138;
		// w19 holds w112 & ~w41 here, so w112 & ~w19 reduces to w112 & w41.
		state.w72 = state.w112 & (~state.w19);
		state.w72 = state.w11 & (~state.w72);
		state.w72 = state.w19 ^ state.w72;
		state.w72 = state.w72 | state.w134;
		state.w183 = state.w11 & state.w19;
		state.w183 = state.w183 & (~state.w134);
		state.w60 = state.w19 & (~state.w134);
		state.w60 = state.w11 ^ state.w60;
		state.w167 = state.w19 ^ state.w11;
		state.w122 = state.w167 | state.w134;
		state.w122 = state.w114 ^ state.w122;
		state.w114 = state.w11 & (~state.w19);
		state.w114 = state.w125 ^ state.w114;
		state.w125 = state.w114 | state.w134;
		// w114 is XORed with w134 only after the step above ORed the same w114 into w125.
		state.w114 = state.w114 ^ state.w134;
		state.w8 = state.w41 & (~state.w112);
		state.w162 = state.w8 ^ state.w162;
		state.w44 = state.w162 ^ state.w44;
		// w8 = w41 & ~w112, so w112 | w8 equals w112 | w41.
		state.w162 = state.w112 | state.w8;
		state.w85 = state.w11 & state.w162;
		state.w85 = state.w8 ^ state.w85;
		state.w179 = state.w134 & state.w162;
		state.w179 = state.w167 ^ state.w179;
		state.w167 = state.w11 & state.w162;
		state.w167 = state.w19 ^ state.w167;
		state.w167 = state.w167 ^ state.w134;
		state.w160 = state.w11 & state.w162;
		state.w160 = state.w112 ^ state.w160;
		state.w160 = state.w160 | state.w134;
		state.w8 = state.w11 & state.w8;
		state.w8 = state.w19 ^ state.w8;
		state.w160 = state.w8 ^ state.w160;
		// w11 & w112 is computed twice because w8 is consumed by w72 in between.
		state.w8 = state.w11 & state.w112;
		state.w72 = state.w8 ^ state.w72;
		state.w8 = state.w11 & state.w112;
		state.w19 = state.w41 & state.w112;
		state.w8 = state.w19 ^ state.w8;
		state.w137 = state.w8 ^ state.w137;
		state.w19 = state.w19 ^ state.w11;
		state.w125 = state.w19 ^ state.w125;
		// w19 becomes w11 & ~(w112 | w41) before w162 and w85 are folded in.
		state.w19 = state.w112 | state.w41;
		state.w19 = state.w11 & (~state.w19);
		state.w19 = state.w162 ^ state.w19;
		state.w19 = state.w19 & (~state.w134);
		state.w19 = state.w85 ^ state.w19;
		state.w96 = state.w132 & (~state.w96);
		state.w96 = state.w98 ^ state.w96;
		state.w96 = state.w96 & (~state.w30);

		// w98 = w93 ^ w132 and w162 = w93 & w132 feed the next steps, where (w108 & ~w162) ^ w162
		// equals w108 | w162.
		state.w98 = state.w93 ^ state.w132;
		state.w158 = state.w98 ^ state.w158;
		state.w158 = state.w187 | state.w158;
		state.w85 = state.w108 & state.w132;
		state.w162 = state.w93 & state.w132;
		state.w85 = state.w162 ^ state.w85;
		state.w85 = state.w36 | state.w85;
		state.w8 = state.w108 & (~state.w162);
		state.w8 = state.w162 ^ state.w8;
		state.w8 = state.w8 & (~state.w187);
		state.w153 = state.w108 & (~state.w162);
		state.w153 = state.w48 ^ state.w153;
		state.w153 = state.w153 & (~state.w36);
		state.w133 = state.w108 & (~state.w162);
		state.w133 = state.w132 ^ state.w133;
		state.w153 = state.w133 ^ state.w153;
		state.w3 = state.w153 ^ state.w3;
		state.w3 = state.w140 | state.w3;
		state.w153 = state.w108 & state.w162;
		state.w153 = state.w48 ^ state.w153;
		state.w153 = state.w153 & (~state.w36);
		state.w133 = state.w132 & (~state.w162);
		state.w133 = state.w108 & (~state.w133);
		state.w150 = state.w108 & state.w162;
		state.w150 = state.w36 | state.w150;
		state.w150 = state.w98 ^ state.w150;
		state.w8 = state.w150 ^ state.w8;
		state.w3 = state.w8 ^ state.w3;
		// w117, updated here, is the selector for the following group together with w67 and w161.
		state.w117 = state.w3 ^ state.w117;
		state.w52 = state.w117 & state.w52;
		state.w52 = state.w168 ^ state.w52;
		state.w52 = state.w67 | state.w52;
		// (w117 & ~w168) ^ w168 equals w117 | w168. A few steps later, (w117 & w168) ^ w168 gives
		// w168 & ~w117.
		state.w3 = state.w117 & (~state.w168);
		state.w3 = state.w168 ^ state.w3;
		state.w8 = state.w67 | state.w3;
		state.w150 = state.w117 & (~state.w168);
		state.w98 = state.w117 & state.w168;
		state.w98 = state.w83 ^ state.w98;
		state.w72 = state.w117 & state.w72;
		state.w72 = state.w125 ^ state.w72;
		state.w125 = state.w117 & state.w97;
		state.w125 = state.w74 ^ state.w125;
		state.w146 = state.w67 | state.w125;
		state.w126 = state.w67 | state.w125;
		state.w65 = state.w117 & state.w74;
		state.w128 = state.w65 ^ state.w128;
		state.w65 = state.w117 & state.w49;
		state.w143 = state.w117 & state.w97;
		state.w143 = state.w143 & (~state.w67);
		state.w143 = state.w98 ^ state.w143;
		state.w17 = state.w117 & (~state.w17);
		state.w17 = state.w60 ^ state.w17;
		state.w17 = state.w161 & state.w17;
		state.w49 = state.w49 ^ state.w117;
		state.w49 = state.w67 | state.w49;
		state.w49 = state.w3 ^ state.w49;
		state.w3 = state.w117 & state.w168;
		state.w3 = state.w168 ^ state.w3;
		state.w3 = state.w3 & (~state.w67);
		state.w60 = state.w67 & (~state.w117);
		state.w168 = state.w117 & state.w168;
		state.w168 = state.w97 ^ state.w168;
		state.w168 = state.w67 | state.w168;
		state.w98 = state.w117 & (~state.w97);
		state.w98 = state.w83 ^ state.w98;
		state.w90 = state.w98 & state.w67;
		state.w90 = state.w125 ^ state.w90;
		state.w126 = state.w98 ^ state.w126;
		state.w163 = state.w117 & state.w163;
		state.w163 = state.w144 ^ state.w163;
		state.w146 = state.w163 ^ state.w146;
		state.w163 = state.w117 & (~state.w83);
		state.w163 = state.w97 ^ state.w163;
		state.w168 = state.w163 ^ state.w168;
		state.w160 = state.w117 & (~state.w160);
		state.w160 = state.w19 ^ state.w160;
		state.w163 = state.w117 & (~state.w97);
		state.w163 = state.w144 ^ state.w163;
		state.w183 = state.w117 & (~state.w183);
		state.w183 = state.w114 ^ state.w183;
		state.w17 = state.w183 ^ state.w17;
		state.w14 = state.w17 ^ state.w14;
		state.w17 = state.w117 & (~state.w74);
		state.w17 = state.w181 ^ state.w17;
		state.w17 = state.w67 | state.w17;
		state.w17 = state.w163 ^ state.w17;
		state.w163 = state.w117 & state.w97;
		state.w163 = state.w97 ^ state.w163;
		state.w8 = state.w163 ^ state.w8;
		state.w167 = state.w167 | state.w117;
		state.w167 = state.w19 ^ state.w167;
		state.w137 = state.w117 & (~state.w137);
		state.w137 = state.w138 ^ state.w137;
		state.w137 = state.w137 & state.w161;
		state.w137 = state.w72 ^ state.w137;
		state.w105 = state.w137 ^ state.w105;
		state.w44 = state.w117 & state.w44;
		state.w44 = state.w154 ^ state.w44;
		state.w44 = state.w161 & (~state.w44);
		state.w44 = state.w160 ^ state.w44;
		// w44 gets its final XOR with w76, and w160 receives its bitwise complement. Neither is
		// written again, so the pair stays complementary on return.
		state.w44 = state.w44 ^ state.w76;
		state.w160 = ~state.w44;
		state.w122 = state.w117 & (~state.w122);
		state.w122 = state.w179 ^ state.w122;
		state.w122 = state.w161 & (~state.w122);
		state.w122 = state.w167 ^ state.w122;
		// This is the same complement pairing: after w36 is XORed into w122, w167 becomes ~w122,
		// and neither is written again.
		state.w122 = state.w122 ^ state.w36;
		state.w167 = ~state.w122;
		state.w74 = state.w74 ^ state.w117;
		state.w52 = state.w74 ^ state.w52;

		state.w147 = state.w132 & state.w147;
		state.w147 = state.w187 ^ state.w147;
		state.w141 = state.w147 ^ state.w141;
		state.w141 = state.w38 | state.w141;
		state.w147 = state.w108 & state.w132;
		state.w147 = state.w132 ^ state.w147;
		state.w147 = state.w147 & (~state.w36);
		state.w147 = state.w93 ^ state.w147;
		state.w147 = state.w187 | state.w147;
		state.w74 = state.w108 & (~state.w132);
		state.w74 = state.w74 & (~state.w36);
		// w0 is rewritten here, after its entry value was used for w125 much earlier.
		state.w0 = state.w132 & (~state.w0);
		state.w0 = state.w27 ^ state.w0;
		state.w166 = state.w0 ^ state.w166;
		state.w141 = state.w166 ^ state.w141;
		// After w51 is updated, w51 & ~w56 goes to both w141 and w166, which then take different
		// paths.
		state.w51 = state.w141 ^ state.w51;
		state.w141 = state.w51 & (~state.w56);
		state.w166 = state.w51 & (~state.w56);
		state.w73 = state.w132 & (~state.w73);
		state.w73 = state.w104 ^ state.w73;
		state.w73 = state.w73 & (~state.w30);
		state.w130 = state.w132 & (~state.w130);
		state.w130 = state.w57 ^ state.w130;
		state.w96 = state.w130 ^ state.w96;
		state.w96 = state.w96 & (~state.w38);
		state.w96 = state.w184 ^ state.w96;
		// w55, updated here, acts as the selector for four updates in the same way as w63 did.
		// Each ends in a final XOR into w124, w64, w86 or w10.
		state.w55 = state.w96 ^ state.w55;
		state.w174 = state.w55 & (~state.w174);
		state.w174 = state.w182 ^ state.w174;
		// Up to this point w124 has been read as a mask with its entry value. This is its only
		// assignment, and w174 takes its complement.
		state.w124 = state.w174 ^ state.w124;
		state.w174 = ~state.w124;

		state.w64 = state.w55 & state.w64;
		state.w64 = state.w82 ^ state.w64;
		// w187 is read throughout but never written, and here it is XORed into w64. w82 takes the
		// complement of the result.
		state.w64 = state.w64 ^ state.w187;
		state.w82 = ~state.w64;
		state.w178 = state.w55 & (~state.w178);
		state.w178 = state.w111 ^ state.w178;
		state.w86 = state.w178 ^ state.w86;
		state.w178 = ~state.w86;
		state.w99 = state.w55 & state.w99;
		state.w99 = state.w142 ^ state.w99;
		state.w10 = state.w99 ^ state.w10;
		// w99 is first w132 ^ w108, used for w85, and then w93 | w132 for the next derivations,
		// where (w108 & w99) ^ w99 gives w99 & ~w108.
		state.w99 = state.w132 ^ state.w108;
		state.w85 = state.w99 ^ state.w85;
		state.w99 = state.w93 | state.w132;
		state.w142 = state.w108 & (~state.w99);
		state.w142 = state.w162 ^ state.w142;
		state.w162 = state.w108 & state.w99;
		state.w162 = state.w99 ^ state.w162;
		state.w162 = state.w36 | state.w162;
		state.w162 = state.w142 ^ state.w162;
		state.w18 = state.w99 ^ state.w18;
		state.w18 = state.w18 & (~state.w187);
		state.w18 = state.w162 ^ state.w18;
		state.w162 = state.w108 & (~state.w99);
		state.w162 = state.w93 ^ state.w162;
		state.w162 = state.w162 & (~state.w36);
		state.w162 = state.w180 ^ state.w162;
		state.w158 = state.w162 ^ state.w158;
		state.w162 = state.w108 & (~state.w99);
		state.w162 = state.w48 ^ state.w162;
		state.w162 = state.w162 & state.w36;
		state.w162 = state.w93 ^ state.w162;

		state.w147 = state.w162 ^ state.w147;
		state.w147 = state.w147 | state.w140;
		state.w147 = state.w18 ^ state.w147;
		// w5 receives its second update here. The steps that follow rebuild masks from the new w5
		// together with w84, w21, w56 and w51.
		state.w5 = state.w147 ^ state.w5;
		state.w147 = state.w5 & (~state.w84);
		state.w18 = state.w5 & (~state.w56);
		state.w162 = state.w5 & (~state.w18);
		state.w162 = state.w51 & (~state.w162);
		state.w166 = state.w18 ^ state.w166;
		state.w48 = state.w18 ^ state.w51;
		state.w180 = state.w51 & state.w18;
		state.w142 = state.w51 & state.w18;
		state.w111 = state.w5 & (~state.w84);
		state.w111 = state.w21 ^ state.w111;
		state.w182 = state.w5 & (~state.w21);
		// w96 = w5 ^ w21. w184 and w57 both take w84 | w96, and w130 and w104 both take w96 &
		// ~w84.
		state.w96 = state.w5 ^ state.w21;
		state.w184 = state.w84 | state.w96;
		state.w130 = state.w96 & (~state.w84);
		state.w57 = state.w84 | state.w96;
		state.w104 = state.w96 & (~state.w84);
		state.w0 = state.w51 & state.w5;
		state.w179 = state.w51 & (~state.w5);
		state.w154 = state.w84 | state.w5;
		state.w154 = state.w96 ^ state.w154;
		// (w21 | w5) & ~w21 reduces to w5 & ~w21, the same reduction used near the top.
		state.w96 = state.w21 | state.w5;
		state.w137 = state.w84 | state.w96;
		state.w96 = state.w96 & (~state.w21);
		state.w72 = state.w84 | state.w96;
		state.w137 = state.w96 ^ state.w137;
		state.w96 = state.w51 & state.w5;
		state.w138 = state.w51 & (~state.w5);
		state.w19 = state.w56 | state.w5;
		state.w163 = state.w19 ^ state.w51;
		state.w181 = state.w51 & (~state.w19);
		state.w181 = state.w56 ^ state.w181;
		state.w183 = state.w51 & (~state.w19);
		state.w141 = state.w19 ^ state.w141;
		state.w141 = state.w97 & (~state.w141);
		state.w19 = state.w51 & (~state.w5);
		state.w19 = state.w18 ^ state.w19;
		// w114 = w5 & w21, so w21 & ~w114 reduces to w21 & ~w5.
		state.w114 = state.w5 & state.w21;
		state.w144 = state.w21 & (~state.w114);
		state.w184 = state.w144 ^ state.w184;
		state.w104 = state.w144 ^ state.w104;
		state.w98 = state.w84 | state.w144;
		state.w98 = state.w144 ^ state.w98;
		state.w139 = state.w114 ^ state.w139;
		state.w114 = state.w56 & (~state.w5);
		state.w144 = state.w51 & (~state.w114);
		state.w162 = state.w114 ^ state.w162;
		state.w96 = state.w114 ^ state.w96;
		state.w142 = state.w114 ^ state.w142;
		// w114 = w56 & ~w5 here, so w114 | w5 equals w56 | w5.
		state.w125 = state.w114 | state.w5;
		state.w180 = state.w125 ^ state.w180;
		state.w144 = state.w125 ^ state.w144;
		state.w144 = state.w97 & state.w144;
		state.w125 = state.w51 & (~state.w114);
		state.w125 = state.w114 ^ state.w125;
		state.w70 = state.w51 & state.w114;
		state.w70 = state.w18 ^ state.w70;
		state.w138 = state.w114 ^ state.w138;
		state.w157 = state.w114 ^ state.w51;
		state.w88 = state.w51 & state.w5;
		state.w88 = state.w56 ^ state.w88;
		// w87 = w56 ^ w5 is used for w43, w92 and w179 before it is replaced by w21 & ~w5.
		state.w87 = state.w56 ^ state.w5;
		state.w43 = state.w51 & state.w87;
		state.w43 = state.w56 ^ state.w43;
		state.w92 = state.w87 ^ state.w51;
		state.w179 = state.w87 ^ state.w179;
		state.w87 = state.w21 & (~state.w5);
		state.w147 = state.w87 ^ state.w147;
		state.w69 = state.w5 ^ state.w84;
		// w99 holds w93 | w132 here, so masking off w132 leaves w93 & ~w132. w36 then begins its
		// update, which ends in w115.
		state.w99 = state.w99 & (~state.w132);
		state.w36 = state.w36 | state.w99;
		state.w36 = state.w133 ^ state.w36;
		state.w36 = state.w36 & (~state.w187);
		state.w133 = state.w108 & (~state.w132);
		state.w133 = state.w132 ^ state.w133;
		state.w153 = state.w133 ^ state.w153;
		state.w36 = state.w153 ^ state.w36;
		state.w36 = state.w36 & (~state.w140);
		state.w36 = state.w158 ^ state.w36;
		// w115, updated here, is paired with w89 for the next set. Several of these hold equal
		// values: w36, w133 and w109 are all w89 & ~w115, and w153 and w118 are both w115 | w89.
		state.w115 = state.w36 ^ state.w115;
		state.w36 = state.w89 & (~state.w115);
		state.w158 = state.w89 ^ state.w115;
		state.w153 = state.w115 | state.w89;
		state.w133 = state.w89 & (~state.w115);
		state.w118 = state.w115 | state.w89;
		state.w109 = state.w89 & (~state.w115);
		// (w89 & ~w115) ^ w89 equals w89 & w115, so w35 ends as w134 & ~(w112 & w89 & w115).
		state.w35 = state.w89 & (~state.w115);
		state.w35 = state.w89 ^ state.w35;
		state.w35 = state.w35 & state.w112;
		state.w35 = state.w134 & (~state.w35);

		state.w78 = state.w132 & (~state.w78);
		state.w78 = state.w27 ^ state.w78;
		state.w73 = state.w78 ^ state.w73;
		state.w73 = state.w73 | state.w38;
		state.w73 = state.w156 ^ state.w73;
		// w29 is updated here, and every earlier read of w29 saw its entry value. Together with
		// w37, w45, w53 and w7, it drives the steps to near the end.
		state.w29 = state.w73 ^ state.w29;
		state.w73 = state.w71 & (~state.w29);
		state.w73 = state.w37 ^ state.w73;
		state.w73 = state.w45 | state.w73;
		// (w172 & ~w29) ^ w172 equals w172 & w29.
		state.w156 = state.w172 & (~state.w29);
		state.w156 = state.w172 ^ state.w156;
		state.w78 = state.w156 & (~state.w45);
		state.w182 = state.w182 & state.w29;
		state.w182 = state.w98 ^ state.w182;
		state.w182 = state.w37 & state.w182;
		state.w27 = state.w29 | state.w71;
		state.w27 = state.w7 ^ state.w27;
		state.w27 = state.w45 & (~state.w27);
		state.w130 = state.w29 & (~state.w130);
		state.w130 = state.w137 ^ state.w130;
		state.w137 = state.w101 & (~state.w29);
		// (w29 | w37) ^ w37 equals w29 & ~w37.
		state.w151 = state.w29 | state.w37;
		state.w151 = state.w37 ^ state.w151;
		state.w78 = state.w151 ^ state.w78;
		state.w148 = state.w151 ^ state.w148;
		state.w148 = state.w53 & (~state.w148);
		state.w148 = state.w78 ^ state.w148;
		state.w151 = state.w151 & (~state.w45);
		// w78 = w29 | w7 supplies the mask w45 & ~w78, which is computed three times because w110,
		// w13 and w78 each consume it.
		state.w78 = state.w29 | state.w7;
		state.w110 = state.w45 & (~state.w78);
		state.w110 = state.w101 ^ state.w110;

		state.w110 = state.w53 & state.w110;
		state.w13 = state.w45 & (~state.w78);
		state.w13 = state.w137 ^ state.w13;
		state.w110 = state.w13 ^ state.w110;
		state.w78 = state.w45 & (~state.w78);
		state.w78 = state.w37 ^ state.w78;
		state.w78 = state.w53 & (~state.w78);
		state.w68 = state.w29 | state.w68;
		state.w68 = state.w71 ^ state.w68;
		state.w127 = state.w68 ^ state.w127;
		state.w78 = state.w127 ^ state.w78;
		// w175 still holds w7 ^ w37, so w127 becomes w7 ^ w37 ^ w29.
		state.w127 = state.w175 ^ state.w29;
		state.w151 = state.w127 ^ state.w151;
		state.w184 = state.w184 & (~state.w29);
		state.w184 = state.w98 ^ state.w184;
		state.w184 = state.w37 & (~state.w184);
		state.w98 = state.w94 & (~state.w29);
		state.w98 = state.w172 ^ state.w98;
		state.w102 = state.w98 ^ state.w102;
		state.w102 = state.w53 & state.w102;
		state.w73 = state.w98 ^ state.w73;
		state.w94 = state.w94 & (~state.w29);
		state.w94 = state.w45 & (~state.w94);
		state.w94 = state.w127 ^ state.w94;
		state.w111 = state.w29 & state.w111;
		state.w111 = state.w69 ^ state.w111;
		// w69 is reassigned only after the w111 step read its earlier value, w5 ^ w84.
		state.w69 = state.w45 | state.w29;
		state.w102 = state.w69 ^ state.w102;
		state.w57 = state.w29 | state.w57;
		state.w57 = state.w87 ^ state.w57;
		state.w57 = state.w37 & state.w57;
		state.w57 = state.w111 ^ state.w57;
		state.w87 = state.w29 & state.w87;
		state.w87 = state.w72 ^ state.w87;
		state.w87 = state.w37 & (~state.w87);
		state.w87 = state.w130 ^ state.w87;
		state.w130 = state.w172 & (~state.w29);
		state.w130 = state.w175 ^ state.w130;
		state.w130 = state.w130 & (~state.w45);
		state.w130 = state.w156 ^ state.w130;
		state.w130 = state.w53 & (~state.w130);

		state.w147 = state.w29 & state.w147;
		state.w147 = state.w154 ^ state.w147;
		state.w184 = state.w147 ^ state.w184;
		state.w104 = state.w29 & (~state.w104);
		state.w104 = state.w139 ^ state.w104;
		state.w182 = state.w104 ^ state.w182;
		state.w104 = state.w71 & (~state.w29);
		state.w104 = state.w101 ^ state.w104;
		state.w104 = state.w104 & (~state.w45);
		state.w104 = state.w127 ^ state.w104;
		state.w130 = state.w104 ^ state.w130;

		// w175 is replaced by w29 | w175 only after its last read as w7 ^ w37 in the w130 steps.
		state.w175 = state.w29 | state.w175;
		state.w175 = state.w71 ^ state.w175;
		state.w27 = state.w175 ^ state.w27;
		state.w27 = state.w53 & (~state.w27);
		state.w27 = state.w151 ^ state.w27;
		// (w7 & ~w29) ^ w7 equals w7 & w29.
		state.w151 = state.w7 & (~state.w29);
		state.w151 = state.w7 ^ state.w151;
		state.w151 = state.w151 & (~state.w45);
		state.w151 = state.w29 ^ state.w151;
		state.w151 = state.w53 & state.w151;
		state.w151 = state.w73 ^ state.w151;
		// w172 ends as w94 ^ (w53 & ~(w172 & ~w29 & w45)), where w172 is still w7 & ~w37 at the
		// start of these steps.
		state.w172 = state.w172 & (~state.w29);
		state.w172 = state.w172 & state.w45;
		state.w172 = state.w53 & (~state.w172);
		state.w172 = state.w94 ^ state.w172;
		// w94 = w108 & w93 & ~w132 feeds both w185 and w74, which are then combined into w23.
		state.w94 = state.w93 & (~state.w132);
		state.w94 = state.w108 & state.w94;
		state.w185 = state.w94 ^ state.w185;
		state.w185 = state.w187 | state.w185;
		state.w185 = state.w99 ^ state.w185;
		state.w185 = state.w185 & (~state.w140);
		state.w74 = state.w94 ^ state.w74;
		state.w74 = state.w187 | state.w74;
		state.w74 = state.w85 ^ state.w74;
		state.w185 = state.w74 ^ state.w185;
		// w23 is written only here, XORed with its own entry value.
		state.w23 = state.w185 ^ state.w23;
		// This is the final step. w91 still holds w154 ^ w5, where w5 had received only its first
		// update at that point.
		state.w91 = state.w33 & (~state.w91);
    }
}
