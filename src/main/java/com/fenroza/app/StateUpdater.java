/*
 * Updates the numbered word fields of one shared CipherState in place, through a single
 * straight-line run of AND, OR, XOR and bit-complement steps inside apply, with no branches, loops
 * or method calls. StateUpdater keeps nothing but the state reference given to its constructor,
 * and the package-private constructor reaches that reference only by forwarding to the private
 * one. Many words are first used as scratch values and later overwritten with results, and a
 * number of them are updated as new = mix ^ old. The result therefore depends both on the exact
 * order of the statements and on what the state held before the call. Every result is left in the
 * shared object for whatever else holds the same CipherState.
 */
package com.fenroza.app;

// Applies a fixed sequence of bitwise updates to the words of the shared state; the byte arrays are not read here.
final class StateUpdater implements StateTransform {
    /**
     * The only data the updater keeps. final fixes which CipherState is used, not its contents, so
     * every write in apply is visible to any other holder of the same instance.
     */
    private final CipherState state;

    /**
     * Stores the reference with no check, so a null state is accepted here and only fails, with a
     * NullPointerException, at the first field read in apply.
     */
    private StateUpdater(CipherState state) {
        this.state = state;
    }

    /**
     * Because only state is touched, input and output may be null or of any length without effect,
     * and the only exception the body can raise is a NullPointerException from a null state. All
     * arithmetic is bitwise, so no value can overflow and no input causes an early exit.
     */
    @Override
    public final void apply(byte[] input, byte[] output) {
        // x ^ -1 flips every bit of x, so this keeps the bits of word29 that are clear in word45:
        // word29 = 0b1100 and word45 = 0b1010 give 0b1100 & 0b0101 = 0b0100. The same
        // mask-by-complement form recurs throughout the method, and word118 here is scratch that
        // the next step consumes.
        this.state.word118 = this.state.word29 & (this.state.word45 ^ -1);
        // Folds that scratch into the earlier contents of word149, so the result depends on what
        // word149 held when apply began; it is read again where word103 is rebuilt from word37,
        // before word149 is replaced.
        this.state.word149 = this.state.word118 ^ this.state.word149;
        // word118 can be reused only because the previous step has already consumed it; swapping
        // the two steps would feed this OR into word149 instead.
        this.state.word118 = this.state.word53 | this.state.word45;
        // word103 still holds its pre-call value here, as it is not reassigned until after word37
        // is formed; this word118 stays live until its complement is ANDed with word37.
        this.state.word118 = this.state.word103 ^ this.state.word118;
        // The XOR of word45 and word29 is kept in word88; the next two steps build word141 and
        // word77 from it, and much later it is widened by word37 before feeding word22.
        this.state.word88 = this.state.word45 ^ this.state.word29;
        this.state.word141 = this.state.word88 ^ this.state.word53;
        // Bits of word88 outside word53; word77 is read twice after word37 is formed, once for
        // word112 and once for word98, and nothing rewrites it before then.
        this.state.word77 = this.state.word88 & (this.state.word53 ^ -1);
        // The bits set in both word45 and word29; the following steps derive several values from
        // word139, and it is read again while word140 is finished and when the value for word16
        // starts.
        this.state.word139 = this.state.word45 & this.state.word29;
        this.state.word140 = this.state.word139 & (this.state.word53 ^ -1);
        // XORing word139 with its own part outside word53 leaves the part inside word53: word139 =
        // 0b1110 and word53 = 0b0110 give 0b1000 on the previous step and 0b0110 here, which
        // equals word139 & word53.
        this.state.word140 = this.state.word139 ^ this.state.word140;
        // word159 and word112 both start from this OR; word159 is XORed with the untouched word103
        // next, while word112 keeps the plain OR until it is widened by word37.
        this.state.word159 = this.state.word53 | this.state.word139;
        this.state.word159 = this.state.word103 ^ this.state.word159;
        this.state.word112 = this.state.word53 | this.state.word139;
        // Because word139 is word45 AND word29, this leaves the bits of word29 not in word45:
        // word29 = 0b1100 and word45 = 0b1010 give 0b0100. word104 seeds word67 next and is read
        // again in the chain that updates word4.
        this.state.word104 = this.state.word29 & (this.state.word139 ^ -1);
        this.state.word67 = this.state.word53 | this.state.word104;
        this.state.word67 = this.state.word103 ^ this.state.word67;
        // word164 and word129 share the start word139 & ~word53 but are XORed with different
        // words; word164 waits for the word146 update and word129 for the word88 chain that feeds
        // word22.
        this.state.word164 = this.state.word139 & (this.state.word53 ^ -1);
        this.state.word164 = this.state.word45 ^ this.state.word164;
        this.state.word129 = this.state.word139 & (this.state.word53 ^ -1);
        this.state.word129 = this.state.word29 ^ this.state.word129;
        // target is only a second name for this.state, so the compound update writes the same
        // object; the effect is to clear from word82 every bit set in word34 while keeping its
        // other earlier bits.
        CipherState target = this.state;
        target.word82 = target.word82 & (this.state.word34 ^ -1);
        this.state.word82 = this.state.word99 ^ this.state.word82;
        // These steps build one value in word72 starting from its own earlier contents, fold it
        // into word7, and then free word72 for reuse.
        this.state.word72 = this.state.word34 | this.state.word72;
        this.state.word72 = this.state.word100 ^ this.state.word72;
        this.state.word72 = this.state.word50 & (this.state.word72 ^ -1);
        this.state.word72 = this.state.word82 ^ this.state.word72;
        // word7 is one of many words updated as new = mix ^ old. XOR is its own inverse, so XORing
        // the same mix into word7 again would give back the earlier value.
        this.state.word7 = this.state.word72 ^ this.state.word7;
        this.state.word72 = this.state.word26 & this.state.word34;
        this.state.word72 = this.state.word2 ^ this.state.word72;
        // A chain where each XOR result feeds the next: word133 takes word72, word73 takes the new
        // word133, word85 the new word73 and word25 the new word85, so flipping one bit of word72
        // flips that bit in all four.
        this.state.word133 = this.state.word72 ^ this.state.word133;
        this.state.word73 = this.state.word133 ^ this.state.word73;
        this.state.word85 = this.state.word73 ^ this.state.word85;
        this.state.word25 = this.state.word85 ^ this.state.word25;
        // With word25 updated, word85 and word73 are replaced; neither is written again before the
        // block keyed on word1 reads them, so those later uses see these values.
        this.state.word85 = this.state.word17 & (this.state.word25 ^ -1);
        this.state.word73 = this.state.word25 | this.state.word17;
        this.state.word133 = this.state.word25 | this.state.word17;
        // XORing word17 with word25 OR word17 leaves the bits only word25 has: word25 = 0b1010 and
        // word17 = 0b0110 give 0b1110 ^ 0b0110 = 0b1000.
        this.state.word133 = this.state.word17 ^ this.state.word133;
        // These steps keep the bits of word33 that are clear both in the previous value and in
        // word9; word133 then holds the result untouched until the block keyed on word1 XORs
        // word73 into it.
        this.state.word133 = this.state.word33 & (this.state.word133 ^ -1);
        target = this.state;
        target.word133 = target.word133 & (this.state.word9 ^ -1);
        // This OR keeps every bit word106 already had and adds word25's; the result waits for a
        // word155 value to be XORed in.
        this.state.word106 = this.state.word25 | this.state.word106;
        // Clears word34's bits from the old word117 in place before XORing word155, starting the
        // chain that ends in word57.
        this.state.word117 = this.state.word117 & (this.state.word34 ^ -1);
        this.state.word117 = this.state.word155 ^ this.state.word117;
        this.state.word132 = this.state.word117 ^ this.state.word132;
        // word57 takes the chained value and drives most of the steps down to the word14 update;
        // nothing rewrites word57 again until it is XORed near the end of the method.
        this.state.word57 = this.state.word132 ^ this.state.word57;
        this.state.word132 = this.state.word57 & this.state.word41;
        // The old word147 is mixed with word132, widened by word3 and XORed with word57; the
        // result waits until it is folded into word72 just before word36 is updated.
        this.state.word147 = this.state.word132 ^ this.state.word147;
        this.state.word147 = this.state.word147 | this.state.word3;
        this.state.word147 = this.state.word57 ^ this.state.word147;
        // (word33 & word132) ^ word132 leaves the bits of word132 not in word33: word132 = 0b0110
        // and word33 = 0b0011 give 0b0010 ^ 0b0110 = 0b0100.
        this.state.word117 = this.state.word33 & this.state.word132;
        this.state.word117 = this.state.word132 ^ this.state.word117;
        this.state.word102 = this.state.word117 ^ this.state.word102;
        this.state.word102 = this.state.word25 | this.state.word102;
        // word132 is word57 AND word41, so masking word41 by its complement leaves the bits of
        // word41 that word57 lacks: word41 = 0b1100 and word57 = 0b1010 give word132 = 0b1000 and
        // here 0b0100. Four later steps read this word117.
        this.state.word117 = this.state.word41 & (this.state.word132 ^ -1);
        // word155 and word72 start from the same value; word72 is narrowed by word3 next, while
        // word155 is held until word66 is XORed into it.
        this.state.word155 = this.state.word33 & (this.state.word117 ^ -1);
        this.state.word72 = this.state.word33 & (this.state.word117 ^ -1);
        this.state.word72 = this.state.word3 & (this.state.word72 ^ -1);
        // Read twice further down, each time XORed into a freshly built word155.
        this.state.word82 = this.state.word117 ^ this.state.word33;
        // These two steps leave the bits of word33 that are in word41 but not in word57; word100
        // is read next and again when word124 is rebuilt.
        this.state.word100 = this.state.word41 & (this.state.word57 ^ -1);
        this.state.word100 = this.state.word33 & this.state.word100;
        this.state.word99 = this.state.word3 & (this.state.word100 ^ -1);
        // These steps reduce to ((word3 | word25) & ~word119) | word49 with the new word119:
        // word119 = 0b0011 and word3 | word25 = 0b0101 give 0b0111 ^ 0b0011 = 0b0100 before word49
        // is ORed in. word74 then waits for the second word124 value.
        this.state.word119 = this.state.word57 ^ this.state.word119;
        this.state.word74 = this.state.word119 | this.state.word3;
        this.state.word74 = this.state.word25 | this.state.word74;
        this.state.word74 = this.state.word119 ^ this.state.word74;
        this.state.word74 = this.state.word49 | this.state.word74;
        // word119 has been consumed by the word74 chain and now holds word33 AND word57 for word56
        // and the word81 chain.
        this.state.word119 = this.state.word33 & this.state.word57;
        this.state.word56 = this.state.word119 & (this.state.word3 ^ -1);
        // Bits of word57 outside word41 are XORed into word154; word124 is then rebuilt from
        // word154 and held until a word155 value is XORed in.
        this.state.word124 = this.state.word57 & (this.state.word41 ^ -1);
        this.state.word154 = this.state.word124 ^ this.state.word154;
        this.state.word124 = this.state.word3 & this.state.word154;
        this.state.word124 = this.state.word25 | this.state.word124;
        // word138, the OR of word57 and word41, is read three times; here it also updates the old
        // word66, which is read once into word72 before being replaced.
        this.state.word138 = this.state.word57 | this.state.word41;
        this.state.word66 = this.state.word138 ^ this.state.word66;
        this.state.word72 = this.state.word66 ^ this.state.word72;
        this.state.word102 = this.state.word72 ^ this.state.word102;
        this.state.word99 = this.state.word138 ^ this.state.word99;
        // Another alias of the same state object, clearing word25's bits from word99 in place;
        // word99 gains one more term before it finishes the word72 value for word36.
        target = this.state;
        target.word99 = target.word99 & (this.state.word25 ^ -1);
        // The earlier word72 has been consumed into word102, so word72 is reused here; the word144
        // chain reads this value.
        this.state.word72 = this.state.word3 & (this.state.word57 ^ -1);
        // The XOR of word57 and word41 replaces word66 and feeds the word81, word143, word155,
        // word124 and word144 chains below.
        this.state.word66 = this.state.word57 ^ this.state.word41;
        // These steps combine word66, word117, word119, word56 and the accumulated word102,
        // narrowing by word3 and word25 and widening by word49, into the value XORed into word105.
        this.state.word81 = this.state.word33 & this.state.word66;
        this.state.word81 = this.state.word117 ^ this.state.word81;
        this.state.word81 = this.state.word3 & (this.state.word81 ^ -1);
        this.state.word81 = this.state.word119 ^ this.state.word81;
        target = this.state;
        target.word81 = target.word81 & (this.state.word25 ^ -1);
        this.state.word81 = this.state.word56 ^ this.state.word81;
        this.state.word81 = this.state.word49 | this.state.word81;
        this.state.word81 = this.state.word102 ^ this.state.word81;
        // word105 keeps this value for the rest of the call and later serves only as a mask or OR
        // term, in the block keyed on word26 and the steps after it.
        this.state.word105 = this.state.word81 ^ this.state.word105;
        // word143 takes word66 and word3 into its earlier contents and is read when the second
        // word124 value is finished.
        this.state.word143 = this.state.word66 ^ this.state.word143;
        this.state.word143 = this.state.word143 ^ this.state.word3;
        // The word155 held since it was copied alongside word72 is used here; the result is folded
        // into word106, which is then read for the word0 update.
        this.state.word155 = this.state.word66 ^ this.state.word155;
        target = this.state;
        target.word155 = target.word155 & (this.state.word3 ^ -1);
        this.state.word155 = this.state.word82 ^ this.state.word155;
        this.state.word106 = this.state.word155 ^ this.state.word106;
        // word155 is reused for word3 AND word66 XOR word82, and word99 takes it.
        this.state.word155 = this.state.word3 & this.state.word66;
        this.state.word155 = this.state.word82 ^ this.state.word155;
        this.state.word99 = this.state.word155 ^ this.state.word99;
        // A third use of word155: this value is XORed into the word124 built from word154, then
        // masked by word49 and combined with word106 into word0.
        this.state.word155 = this.state.word33 & this.state.word66;
        this.state.word155 = this.state.word132 ^ this.state.word155;
        this.state.word155 = this.state.word155 | this.state.word3;
        this.state.word155 = this.state.word154 ^ this.state.word155;
        this.state.word124 = this.state.word155 ^ this.state.word124;
        this.state.word124 = this.state.word124 & (this.state.word49 ^ -1);
        this.state.word124 = this.state.word106 ^ this.state.word124;
        // word0 takes the combined result and is not read again until it masks word62 after word62
        // is updated.
        this.state.word0 = this.state.word124 ^ this.state.word0;
        // word124 is reused for a fresh chain over word66, word138, word3, word100, word25 and
        // word143, whose result is XORed into the waiting word74.
        this.state.word124 = this.state.word33 & (this.state.word66 ^ -1);
        this.state.word124 = this.state.word138 ^ this.state.word124;
        this.state.word124 = this.state.word124 | this.state.word3;
        this.state.word124 = this.state.word100 ^ this.state.word124;
        this.state.word124 = this.state.word124 & (this.state.word25 ^ -1);
        this.state.word124 = this.state.word143 ^ this.state.word124;
        this.state.word74 = this.state.word124 ^ this.state.word74;
        this.state.word14 = this.state.word74 ^ this.state.word14;
        // word144 takes word66, and the following steps combine it with the reused word72, word25,
        // word147, word49 and word99 before folding into word36.
        this.state.word144 = this.state.word66 ^ this.state.word144;
        this.state.word72 = this.state.word144 ^ this.state.word72;
        this.state.word72 = this.state.word25 | this.state.word72;
        this.state.word72 = this.state.word147 ^ this.state.word72;
        this.state.word72 = this.state.word49 | this.state.word72;
        this.state.word72 = this.state.word99 ^ this.state.word72;
        this.state.word36 = this.state.word72 ^ this.state.word36;
        // word72 is reused for word6 OR the new word36; this value waits until the block keyed on
        // word44 XORs into it.
        this.state.word72 = this.state.word6 | this.state.word36;
        // A new block keyed on word48 begins: the old word59 is widened by word130, XORed with
        // word18 and folded into word48.
        this.state.word59 = this.state.word130 | this.state.word59;
        this.state.word59 = this.state.word18 ^ this.state.word59;
        this.state.word48 = this.state.word59 ^ this.state.word48;
        // word70 keeps only its bits that are also in the new word48, then takes word123; the
        // word93 chain reads it.
        this.state.word70 = this.state.word70 & this.state.word48;
        this.state.word70 = this.state.word123 ^ this.state.word70;
        // Three steps here share one form, word48 & ~old, keeping the bits of word48 where the
        // word's earlier value was 0 before another word is XORed in; word107 and word115 repeat
        // it further down. The word150 and word131 results wait untouched until they are folded
        // into word15 and word1.
        this.state.word150 = this.state.word48 & (this.state.word150 ^ -1);
        this.state.word150 = this.state.word122 ^ this.state.word150;
        this.state.word150 = this.state.word150 & (this.state.word86 ^ -1);
        this.state.word131 = this.state.word48 & (this.state.word131 ^ -1);
        this.state.word131 = this.state.word153 ^ this.state.word131;
        this.state.word93 = this.state.word48 & (this.state.word93 ^ -1);
        this.state.word93 = this.state.word114 ^ this.state.word93;
        this.state.word93 = this.state.word86 | this.state.word93;
        this.state.word93 = this.state.word70 ^ this.state.word93;
        // word37 takes the word93 chain and is the main input of the steps down to the word16
        // update, most of which mask or OR against it.
        this.state.word37 = this.state.word93 ^ this.state.word37;
        // word103 and word157 still hold their pre-call values here; the masked result is read
        // once word158 has been XORed in.
        this.state.word93 = this.state.word37 | this.state.word103;
        this.state.word93 = this.state.word157 ^ this.state.word93;
        this.state.word93 = this.state.word7 & (this.state.word93 ^ -1);
        this.state.word141 = this.state.word37 ^ this.state.word141;
        // word146 and word140 are read here before later steps rewrite them, so this step must
        // stay ahead of both rewrites.
        this.state.word157 = this.state.word37 & (this.state.word146 ^ -1);
        this.state.word157 = this.state.word140 ^ this.state.word157;
        // (word157 & word7) ^ word157 leaves the bits of word157 outside word7: word157 = 0b0111
        // and word7 = 0b0101 give 0b0101 ^ 0b0111 = 0b0010. The step after next keeps word61's
        // bits outside that result.
        this.state.word70 = this.state.word157 & this.state.word7;
        this.state.word70 = this.state.word157 ^ this.state.word70;
        this.state.word70 = this.state.word61 & (this.state.word70 ^ -1);
        // Widens the early word112 by word37 before XORing word77; the masked result is read when
        // word67 is XORed into it.
        this.state.word112 = this.state.word37 | this.state.word112;
        this.state.word112 = this.state.word77 ^ this.state.word112;
        this.state.word112 = this.state.word7 & this.state.word112;
        // Clears word37's bits from the early word159; word89 still holds its pre-call value here
        // because it is first reassigned in the word37 OR word5 steps below.
        this.state.word159 = this.state.word159 & (this.state.word37 ^ -1);
        this.state.word159 = this.state.word89 ^ this.state.word159;
        this.state.word159 = this.state.word7 & (this.state.word159 ^ -1);
        this.state.word118 = this.state.word37 & (this.state.word118 ^ -1);
        this.state.word118 = this.state.word146 ^ this.state.word118;
        this.state.word159 = this.state.word118 ^ this.state.word159;
        // The old word158 loses word37's bits and takes word53, then is mixed into word93 and
        // masked by word61.
        this.state.word158 = this.state.word158 & (this.state.word37 ^ -1);
        this.state.word158 = this.state.word53 ^ this.state.word158;
        this.state.word93 = this.state.word158 ^ this.state.word93;
        this.state.word93 = this.state.word61 & this.state.word93;
        // These steps finish the word93 chain with the early word140 and the word141 just updated,
        // then word2 takes the result.
        this.state.word140 = this.state.word140 & (this.state.word37 ^ -1);
        this.state.word140 = this.state.word139 ^ this.state.word140;
        this.state.word140 = this.state.word7 & (this.state.word140 ^ -1);
        this.state.word140 = this.state.word141 ^ this.state.word140;
        this.state.word93 = this.state.word140 ^ this.state.word93;
        this.state.word2 = this.state.word93 ^ this.state.word2;
        // word93, word140 and word158 all start as word135 OR the new word2 and go separate ways;
        // none is rewritten before its next read, in the word149 mask step for word158 and in the
        // word24 block for word93 and word140.
        this.state.word93 = this.state.word135 | this.state.word2;
        this.state.word140 = this.state.word135 | this.state.word2;
        // Bits of word135 outside word2, held untouched until near the end of the method, where
        // word114 is XORed in.
        this.state.word141 = this.state.word135 & (this.state.word2 ^ -1);
        this.state.word158 = this.state.word135 | this.state.word2;
        // (word2 | word135) ^ word135 leaves the bits only word2 has: word2 = 0b1100 and word135 =
        // 0b1010 give 0b1110 ^ 0b1010 = 0b0100. This word118 is read three more times, the last
        // near the end of the method.
        this.state.word118 = this.state.word2 | this.state.word135;
        this.state.word118 = this.state.word135 ^ this.state.word118;
        // word103's pre-call value is consumed here, widened by word37 and XORed with the early
        // word149; the value feeding word16 reads the result.
        this.state.word103 = this.state.word37 | this.state.word103;
        this.state.word103 = this.state.word149 ^ this.state.word103;
        this.state.word67 = this.state.word37 | this.state.word67;
        this.state.word67 = this.state.word146 ^ this.state.word67;
        this.state.word112 = this.state.word67 ^ this.state.word112;
        // word67 is reused for word21's bits outside word37 once its previous value has gone into
        // word112.
        this.state.word67 = this.state.word21 & (this.state.word37 ^ -1);
        this.state.word146 = this.state.word146 & (this.state.word37 ^ -1);
        this.state.word146 = this.state.word164 ^ this.state.word146;
        // From word37 OR word5, word149 and word89 both take its AND with word21, word164 drops
        // word5's bits to leave word37 & ~word5, and word149, once word164 is XORed in, is
        // replaced by word29's bits outside it.
        this.state.word164 = this.state.word37 | this.state.word5;
        this.state.word149 = this.state.word21 & this.state.word164;
        this.state.word89 = this.state.word21 & this.state.word164;
        this.state.word164 = this.state.word164 & (this.state.word5 ^ -1);
        this.state.word149 = this.state.word164 ^ this.state.word149;
        this.state.word149 = this.state.word29 & (this.state.word149 ^ -1);
        // word164 is reused as word21 without word37, and word157 as word21 AND word37; both are
        // read a few steps below.
        this.state.word164 = this.state.word21 & (this.state.word37 ^ -1);
        this.state.word157 = this.state.word21 & this.state.word37;
        // word114 holds word5's bits outside word37; it is read twice, the second time as it is
        // rewritten.
        this.state.word114 = this.state.word5 & (this.state.word37 ^ -1);
        this.state.word89 = this.state.word114 ^ this.state.word89;
        this.state.word101 = this.state.word89 ^ this.state.word101;
        this.state.word101 = this.state.word84 & this.state.word101;
        this.state.word114 = this.state.word21 & this.state.word114;
        this.state.word114 = this.state.word5 ^ this.state.word114;
        this.state.word89 = this.state.word37 & this.state.word5;
        this.state.word157 = this.state.word89 ^ this.state.word157;
        this.state.word157 = this.state.word29 & (this.state.word157 ^ -1);
        this.state.word157 = this.state.word114 ^ this.state.word157;
        // word120 still holds its pre-call value here, as it is first reassigned just below; the
        // result goes into word101.
        this.state.word153 = this.state.word21 & this.state.word89;
        this.state.word153 = this.state.word29 & (this.state.word153 ^ -1);
        this.state.word153 = this.state.word120 ^ this.state.word153;
        this.state.word101 = this.state.word153 ^ this.state.word101;
        // Order matters: this step ORs the current word101 with word121 before the next one
        // replaces word101 with their AND; swapped, word153 would become (word121 & word101) |
        // word121, which is just word121.
        this.state.word153 = this.state.word101 | this.state.word121;
        this.state.word101 = this.state.word121 & this.state.word101;
        // word120 and word122 both start from word21 & ~word89 with the new word89; word120 is
        // masked by word29 and word122 is XORed with word37.
        this.state.word120 = this.state.word21 & (this.state.word89 ^ -1);
        this.state.word120 = this.state.word29 & (this.state.word120 ^ -1);
        this.state.word122 = this.state.word21 & (this.state.word89 ^ -1);
        this.state.word122 = this.state.word37 ^ this.state.word122;
        this.state.word96 = this.state.word122 ^ this.state.word96;
        this.state.word96 = this.state.word84 & (this.state.word96 ^ -1);
        // word164 gains word89 and is read twice before being narrowed to its bits shared with
        // word29.
        this.state.word164 = this.state.word89 ^ this.state.word164;
        this.state.word122 = this.state.word29 & this.state.word164;
        this.state.word122 = this.state.word114 ^ this.state.word122;
        this.state.word122 = this.state.word84 & (this.state.word122 ^ -1);
        this.state.word164 = this.state.word29 & this.state.word164;
        // word89 is narrowed to word5's bits outside it, then passes through word67 and word164,
        // masked by word84, to the value read twice in the word149 and word96 steps.
        this.state.word89 = this.state.word5 & (this.state.word89 ^ -1);
        this.state.word67 = this.state.word89 ^ this.state.word67;
        this.state.word164 = this.state.word67 ^ this.state.word164;
        this.state.word164 = this.state.word84 & (this.state.word164 ^ -1);
        this.state.word164 = this.state.word157 ^ this.state.word164;
        // word89 is replaced again from its narrowed value and folded into word149.
        this.state.word89 = this.state.word21 & (this.state.word89 ^ -1);
        this.state.word89 = this.state.word37 ^ this.state.word89;
        this.state.word149 = this.state.word89 ^ this.state.word149;
        this.state.word96 = this.state.word149 ^ this.state.word96;
        // The same OR-then-AND split against word121 as above: word149 takes the OR here and
        // word96 the AND after this read. XORing word48 in gives the word149 used as a mask all
        // through the word24 block.
        this.state.word149 = this.state.word96 | this.state.word121;
        this.state.word149 = this.state.word164 ^ this.state.word149;
        this.state.word149 = this.state.word48 ^ this.state.word149;
        this.state.word158 = this.state.word149 & (this.state.word158 ^ -1);
        this.state.word96 = this.state.word121 & this.state.word96;
        this.state.word96 = this.state.word164 ^ this.state.word96;
        // word34 takes the combined word96 and is read at once by the next step.
        this.state.word34 = this.state.word96 ^ this.state.word34;
        // The word118 holding word2's bits outside word135 keeps only its bits outside the new
        // word34; this word96 waits for the word26 block.
        this.state.word96 = this.state.word118 & (this.state.word34 ^ -1);
        this.state.word120 = this.state.word89 ^ this.state.word120;
        this.state.word122 = this.state.word120 ^ this.state.word122;
        this.state.word101 = this.state.word122 ^ this.state.word101;
        // word52 takes the word101 chain and later acts only as a mask or OR term in the block
        // keyed on word60.
        this.state.word52 = this.state.word101 ^ this.state.word52;
        this.state.word153 = this.state.word122 ^ this.state.word153;
        this.state.word62 = this.state.word153 ^ this.state.word62;
        // (word62 & ~word0) ^ word0 equals word62 | word0: word62 = 0b1100 and word0 = 0b1010 give
        // 0b0100 ^ 0b1010 = 0b1110. word122 then keeps their common bits.
        this.state.word153 = this.state.word62 & (this.state.word0 ^ -1);
        this.state.word153 = this.state.word0 ^ this.state.word153;
        this.state.word122 = this.state.word62 & this.state.word0;
        // Reuses the early word88 and word129; these steps end in the value folded into word22.
        this.state.word88 = this.state.word37 | this.state.word88;
        this.state.word88 = this.state.word129 ^ this.state.word88;
        this.state.word88 = this.state.word7 & (this.state.word88 ^ -1);
        this.state.word88 = this.state.word146 ^ this.state.word88;
        this.state.word70 = this.state.word88 ^ this.state.word70;
        this.state.word22 = this.state.word70 ^ this.state.word22;
        // The old word98 is widened by word37, then the chain runs through word77, word7, word104,
        // word61 and word112 into word4.
        this.state.word98 = this.state.word37 | this.state.word98;
        this.state.word98 = this.state.word77 ^ this.state.word98;
        this.state.word98 = this.state.word7 & (this.state.word98 ^ -1);
        this.state.word98 = this.state.word104 ^ this.state.word98;
        this.state.word98 = this.state.word61 & (this.state.word98 ^ -1);
        this.state.word98 = this.state.word112 ^ this.state.word98;
        this.state.word4 = this.state.word98 ^ this.state.word4;
        // These steps split the new word4 and word20 into their shared bits, each one-sided part,
        // their XOR and their OR, with word36 combined into two of them: word4 = 0b1100 and word20
        // = 0b1010 give 0b1000 shared, 0b0100 only in word4, 0b0010 only in word20, 0b0110 XOR and
        // 0b1110 OR.
        this.state.word98 = this.state.word4 & this.state.word20;
        this.state.word112 = this.state.word20 & (this.state.word98 ^ -1);
        this.state.word104 = this.state.word4 & (this.state.word20 ^ -1);
        this.state.word77 = this.state.word104 & (this.state.word36 ^ -1);
        this.state.word70 = this.state.word20 & (this.state.word4 ^ -1);
        this.state.word88 = this.state.word36 & this.state.word70;
        this.state.word146 = this.state.word4 ^ this.state.word20;
        this.state.word129 = this.state.word20 | this.state.word4;
        this.state.word101 = this.state.word129 & (this.state.word20 ^ -1);
        // word113 still holds its pre-call value here, as it is first written among the word32
        // pair terms; the chain uses the rebuilt word103 and word159 before folding into word16.
        this.state.word139 = this.state.word37 | this.state.word139;
        this.state.word139 = this.state.word113 ^ this.state.word139;
        this.state.word139 = this.state.word139 & this.state.word7;
        this.state.word139 = this.state.word103 ^ this.state.word139;
        this.state.word139 = this.state.word139 & this.state.word61;
        this.state.word139 = this.state.word159 ^ this.state.word139;
        this.state.word16 = this.state.word139 ^ this.state.word16;
        // word13 and word86 are read at their pre-call values; this word107 waits until word115 is
        // XORed into it just before word19 is updated.
        this.state.word107 = this.state.word48 & (this.state.word107 ^ -1);
        this.state.word107 = this.state.word13 ^ this.state.word107;
        this.state.word107 = this.state.word86 | this.state.word107;
        // word110 is still unwritten in this call here; the result is XORed into the waiting
        // word150 and then into word15.
        this.state.word111 = this.state.word48 & this.state.word111;
        this.state.word111 = this.state.word110 ^ this.state.word111;
        this.state.word150 = this.state.word111 ^ this.state.word150;
        this.state.word15 = this.state.word150 ^ this.state.word15;
        this.state.word150 = this.state.word15 ^ this.state.word39;
        this.state.word111 = this.state.word150 & this.state.word31;
        // word151 is read at its pre-call value, since it is first written a few steps below;
        // word71 takes the result and waits until word94 is finished.
        this.state.word111 = this.state.word151 ^ this.state.word111;
        this.state.word71 = this.state.word111 ^ this.state.word71;
        // Bits of word15 outside word61; the next several steps derive from this word111 before it
        // is widened by word39.
        this.state.word111 = this.state.word15 & (this.state.word61 ^ -1);
        // word61 OR (word15 without word61) equals word61 | word15; dropping word39's bits gives
        // the word151 read when the second word159 is finished.
        this.state.word151 = this.state.word61 | this.state.word111;
        this.state.word151 = this.state.word151 & (this.state.word39 ^ -1);
        // (x & ~word39) ^ x leaves the bits of x inside word39: x = 0b0110 and word39 = 0b0011
        // give 0b0100 ^ 0b0110 = 0b0010. Masked by word31, word110 waits for the word76 chain.
        this.state.word110 = this.state.word111 & (this.state.word39 ^ -1);
        this.state.word110 = this.state.word111 ^ this.state.word110;
        this.state.word110 = this.state.word110 & this.state.word31;
        this.state.word13 = this.state.word111 ^ this.state.word39;
        this.state.word13 = this.state.word31 & this.state.word13;
        this.state.word111 = this.state.word39 | this.state.word111;
        // The XOR of word15 and word61 goes into word136 and is read twice more as word139.
        this.state.word139 = this.state.word15 ^ this.state.word61;
        this.state.word136 = this.state.word139 ^ this.state.word136;
        // Bits of word15 outside word39 feed word68, which loses word23's bits and waits for the
        // word103 mix below.
        this.state.word159 = this.state.word15 & (this.state.word39 ^ -1);
        this.state.word68 = this.state.word159 ^ this.state.word68;
        this.state.word68 = this.state.word68 & (this.state.word23 ^ -1);
        // A second word159 is built from the same masked value, word139, word31, word151 and
        // word23; it is read when word142 is XORed in.
        this.state.word159 = this.state.word15 & (this.state.word39 ^ -1);
        this.state.word159 = this.state.word139 ^ this.state.word159;
        this.state.word159 = this.state.word159 & this.state.word31;
        this.state.word159 = this.state.word151 ^ this.state.word159;
        this.state.word159 = this.state.word23 | this.state.word159;
        // word151 is reused for word15 OR word61; word103 takes word31's bits outside it, XORed
        // with the word15-word39 XOR, and word79 absorbs that for the word76 chain.
        this.state.word151 = this.state.word15 | this.state.word61;
        this.state.word103 = this.state.word31 & (this.state.word151 ^ -1);
        this.state.word103 = this.state.word150 ^ this.state.word103;
        this.state.word79 = this.state.word103 ^ this.state.word79;
        this.state.word151 = this.state.word39 | this.state.word151;
        this.state.word151 = this.state.word15 ^ this.state.word151;
        // word103 now holds word61's bits outside word15, so word61 & ~word103 leaves their common
        // bits: word61 = 0b0110 and word15 = 0b0011 give word103 = 0b0100 and then 0b0010. The
        // chain ends in word160.
        this.state.word103 = this.state.word61 & (this.state.word15 ^ -1);
        this.state.word150 = this.state.word61 & (this.state.word103 ^ -1);
        this.state.word150 = this.state.word39 | this.state.word150;
        this.state.word150 = this.state.word103 ^ this.state.word150;
        this.state.word150 = this.state.word31 & this.state.word150;
        this.state.word150 = this.state.word139 ^ this.state.word150;
        this.state.word160 = this.state.word150 ^ this.state.word160;
        // word76 mixes word103 into its earlier contents and passes through word23, word110, word7
        // and word79 before reaching word32.
        this.state.word76 = this.state.word103 ^ this.state.word76;
        this.state.word76 = this.state.word76 & (this.state.word23 ^ -1);
        this.state.word76 = this.state.word110 ^ this.state.word76;
        this.state.word76 = this.state.word7 & (this.state.word76 ^ -1);
        this.state.word76 = this.state.word79 ^ this.state.word76;
        this.state.word32 = this.state.word76 ^ this.state.word32;
        // These steps precompute pair terms of the new word32 and word16, some with word0, for
        // later blocks: word79 becomes word32 & ~(word32 & ~word16), which is word32 & word16, and
        // word89 becomes (word16 & ~word32) | word32, which is word16 | word32. Nothing rewrites
        // them before the word24 and word8 steps read them.
        this.state.word76 = this.state.word32 & (this.state.word16 ^ -1);
        this.state.word79 = this.state.word32 & (this.state.word76 ^ -1);
        this.state.word110 = this.state.word0 | this.state.word32;
        this.state.word150 = this.state.word32 & this.state.word16;
        this.state.word139 = this.state.word150 & this.state.word0;
        this.state.word113 = this.state.word16 | this.state.word32;
        this.state.word120 = this.state.word16 & (this.state.word32 ^ -1);
        this.state.word89 = this.state.word120 | this.state.word32;
        this.state.word164 = this.state.word16 ^ this.state.word32;
        this.state.word157 = this.state.word0 | this.state.word164;
        // Widens word103 by word39 and feeds it, through word13 and word142, into word50.
        this.state.word103 = this.state.word39 | this.state.word103;
        this.state.word13 = this.state.word103 ^ this.state.word13;
        this.state.word142 = this.state.word13 ^ this.state.word142;
        this.state.word142 = this.state.word7 & this.state.word142;
        this.state.word142 = this.state.word160 ^ this.state.word142;
        this.state.word50 = this.state.word142 ^ this.state.word50;
        // word142 is reused as word15 AND word61; it is read next and narrowed by word39 once
        // word28 is done.
        this.state.word142 = this.state.word15 & this.state.word61;
        this.state.word111 = this.state.word142 ^ this.state.word111;
        this.state.word111 = this.state.word31 | this.state.word111;
        // word128 is read at its pre-call value here; the chain then folds through word94, word7
        // and word71 into word28.
        this.state.word111 = this.state.word128 ^ this.state.word111;
        this.state.word94 = this.state.word111 ^ this.state.word94;
        this.state.word94 = this.state.word7 & this.state.word94;
        this.state.word94 = this.state.word71 ^ this.state.word94;
        this.state.word28 = this.state.word94 ^ this.state.word28;
        // These steps take pair terms of the new word28 with word6 and word36 for the word44
        // block; word160 and word128 both get word6 & ~word28 & ~word36 and are read at different
        // points there.
        this.state.word94 = this.state.word28 | this.state.word6;
        this.state.word94 = this.state.word36 & (this.state.word94 ^ -1);
        this.state.word71 = this.state.word28 | this.state.word36;
        this.state.word111 = this.state.word28 | this.state.word6;
        this.state.word128 = this.state.word6 & (this.state.word28 ^ -1);
        this.state.word160 = this.state.word128 & (this.state.word36 ^ -1);
        this.state.word128 = this.state.word128 & (this.state.word36 ^ -1);
        this.state.word13 = this.state.word6 & (this.state.word28 ^ -1);
        // word142 loses word39's bits; the next steps mix it with word136, word68, word7, word151
        // and word159 into word54.
        this.state.word142 = this.state.word142 & (this.state.word39 ^ -1);
        this.state.word103 = this.state.word142 & this.state.word31;
        this.state.word103 = this.state.word136 ^ this.state.word103;
        this.state.word68 = this.state.word103 ^ this.state.word68;
        this.state.word68 = this.state.word7 & (this.state.word68 ^ -1);
        this.state.word142 = this.state.word31 & (this.state.word142 ^ -1);
        this.state.word142 = this.state.word151 ^ this.state.word142;
        this.state.word159 = this.state.word142 ^ this.state.word159;
        this.state.word68 = this.state.word159 ^ this.state.word68;
        this.state.word54 = this.state.word68 ^ this.state.word54;
        this.state.word68 = this.state.word54 & (this.state.word0 ^ -1);
        // word95 is read at its pre-call value; the value reaches word19 through the waiting
        // word107.
        this.state.word115 = this.state.word48 & (this.state.word115 ^ -1);
        this.state.word115 = this.state.word95 ^ this.state.word115;
        this.state.word107 = this.state.word115 ^ this.state.word107;
        this.state.word19 = this.state.word107 ^ this.state.word19;
        // Most steps down to the word24 update key on the new word19, crossed with word3, word11,
        // word35, word91, word92, word116, word125, word134, word57 and word27. word91, word116
        // and word134 are read several times at their earlier values before they are rewritten, so
        // those rewrites must stay after every such read.
        this.state.word107 = this.state.word3 & (this.state.word19 ^ -1);
        this.state.word107 = this.state.word134 ^ this.state.word107;
        this.state.word107 = this.state.word107 & (this.state.word11 ^ -1);
        this.state.word162 = this.state.word19 | this.state.word162;
        this.state.word162 = this.state.word91 ^ this.state.word162;
        this.state.word162 = this.state.word162 ^ this.state.word11;
        this.state.word115 = this.state.word92 & (this.state.word19 ^ -1);
        this.state.word115 = this.state.word116 ^ this.state.word115;
        // word95 takes word19 OR word91 XORed with word3, and word108 absorbs it until word87 is
        // built.
        this.state.word95 = this.state.word19 | this.state.word91;
        this.state.word95 = this.state.word3 ^ this.state.word95;
        this.state.word108 = this.state.word95 ^ this.state.word108;
        this.state.word95 = this.state.word35 & (this.state.word19 ^ -1);
        this.state.word95 = this.state.word92 ^ this.state.word95;
        this.state.word95 = this.state.word95 & this.state.word11;
        this.state.word159 = this.state.word19 | this.state.word35;
        this.state.word159 = this.state.word91 ^ this.state.word159;
        this.state.word159 = this.state.word11 | this.state.word159;
        // word142 holds word19 OR word35 only for the word151 step and is replaced soon after.
        this.state.word142 = this.state.word19 | this.state.word35;
        this.state.word151 = this.state.word116 ^ this.state.word19;
        this.state.word151 = this.state.word11 & (this.state.word151 ^ -1);
        this.state.word151 = this.state.word142 ^ this.state.word151;
        this.state.word151 = this.state.word57 | this.state.word151;
        this.state.word142 = this.state.word3 & (this.state.word19 ^ -1);
        this.state.word142 = this.state.word11 | this.state.word142;
        // (word134 & ~word19) ^ word134 leaves word134's bits inside word19: word134 = 0b0110 and
        // word19 = 0b0101 give 0b0010 ^ 0b0110 = 0b0100. Four steps read this word103 before it is
        // replaced.
        this.state.word103 = this.state.word134 & (this.state.word19 ^ -1);
        this.state.word103 = this.state.word134 ^ this.state.word103;
        this.state.word126 = this.state.word103 ^ this.state.word126;
        this.state.word126 = this.state.word57 | this.state.word126;
        this.state.word107 = this.state.word103 ^ this.state.word107;
        this.state.word107 = this.state.word57 | this.state.word107;
        this.state.word95 = this.state.word103 ^ this.state.word95;
        this.state.word95 = this.state.word95 & (this.state.word57 ^ -1);
        this.state.word95 = this.state.word19 ^ this.state.word95;
        this.state.word95 = this.state.word27 & (this.state.word95 ^ -1);
        this.state.word161 = this.state.word103 ^ this.state.word161;
        // word103 is reused for word11 OR word19, consumed at once before another value starts in
        // it.
        this.state.word103 = this.state.word11 | this.state.word19;
        this.state.word151 = this.state.word103 ^ this.state.word151;
        this.state.word151 = this.state.word27 & (this.state.word151 ^ -1);
        this.state.word103 = this.state.word116 & (this.state.word19 ^ -1);
        this.state.word103 = this.state.word35 ^ this.state.word103;
        this.state.word103 = this.state.word11 & this.state.word103;
        this.state.word103 = this.state.word35 ^ this.state.word103;
        this.state.word103 = this.state.word57 | this.state.word103;
        this.state.word136 = this.state.word19 | this.state.word91;
        // word134 gives up its earlier value here; the new one passes through word75 and word162
        // to the word75 that word87 later reads.
        this.state.word134 = this.state.word134 & (this.state.word19 ^ -1);
        this.state.word134 = this.state.word92 ^ this.state.word134;
        this.state.word75 = this.state.word134 ^ this.state.word75;
        this.state.word75 = this.state.word75 & (this.state.word57 ^ -1);
        this.state.word75 = this.state.word162 ^ this.state.word75;
        this.state.word162 = this.state.word125 & (this.state.word19 ^ -1);
        this.state.word162 = this.state.word3 ^ this.state.word162;
        this.state.word162 = this.state.word162 & this.state.word11;
        this.state.word162 = this.state.word136 ^ this.state.word162;
        this.state.word126 = this.state.word162 ^ this.state.word126;
        // This is the last read of word116's earlier value, and word91 is read once more before
        // being rewritten; the chain ends in the value folded into word42.
        this.state.word116 = this.state.word116 & (this.state.word19 ^ -1);
        this.state.word116 = this.state.word91 ^ this.state.word116;
        this.state.word91 = this.state.word11 & (this.state.word116 ^ -1);
        this.state.word91 = this.state.word115 ^ this.state.word91;
        this.state.word103 = this.state.word91 ^ this.state.word103;
        this.state.word151 = this.state.word103 ^ this.state.word151;
        // word42 takes the combined result and later masks the pair terms of word58.
        this.state.word42 = this.state.word151 ^ this.state.word42;
        this.state.word142 = this.state.word116 ^ this.state.word142;
        this.state.word107 = this.state.word142 ^ this.state.word107;
        this.state.word95 = this.state.word107 ^ this.state.word95;
        // word38 takes the word95 chain and is read twice in the block keyed on word60.
        this.state.word38 = this.state.word95 ^ this.state.word38;
        // The old word163 is widened by word19 and XORed with word125; it is mixed into word159
        // here and read again when word87 is built.
        this.state.word163 = this.state.word19 | this.state.word163;
        this.state.word163 = this.state.word125 ^ this.state.word163;
        this.state.word159 = this.state.word163 ^ this.state.word159;
        this.state.word159 = this.state.word159 & (this.state.word57 ^ -1);
        this.state.word159 = this.state.word161 ^ this.state.word159;
        this.state.word159 = this.state.word27 & (this.state.word159 ^ -1);
        this.state.word159 = this.state.word126 ^ this.state.word159;
        // word24 takes the finished word159 and keys the steps down to the word44 update.
        this.state.word24 = this.state.word159 ^ this.state.word24;
        // word2 OR word24 is XORed into the waiting word93 and then word158; word32 then keeps its
        // bits outside the result.
        this.state.word159 = this.state.word2 | this.state.word24;
        this.state.word93 = this.state.word159 ^ this.state.word93;
        this.state.word158 = this.state.word93 ^ this.state.word158;
        this.state.word158 = this.state.word32 & (this.state.word158 ^ -1);
        this.state.word159 = this.state.word135 | this.state.word159;
        this.state.word159 = this.state.word149 | this.state.word159;
        this.state.word89 = this.state.word24 & this.state.word89;
        this.state.word89 = this.state.word32 ^ this.state.word89;
        this.state.word126 = this.state.word135 | this.state.word24;
        this.state.word161 = this.state.word24 & this.state.word120;
        // word125, the XOR of word2 and word24, seeds word95, word107, word142 and word116 here
        // and word136 and word140 further down.
        this.state.word125 = this.state.word2 ^ this.state.word24;
        this.state.word95 = this.state.word149 | this.state.word125;
        this.state.word107 = this.state.word125 & (this.state.word135 ^ -1);
        this.state.word107 = this.state.word2 ^ this.state.word107;
        this.state.word142 = this.state.word125 ^ this.state.word135;
        this.state.word116 = this.state.word125 & (this.state.word135 ^ -1);
        this.state.word151 = this.state.word24 & this.state.word32;
        this.state.word151 = this.state.word0 | this.state.word151;
        this.state.word151 = this.state.word89 ^ this.state.word151;
        // word89 is reused as word2 without word24 and read at three steps before it is narrowed
        // by word149.
        this.state.word89 = this.state.word2 & (this.state.word24 ^ -1);
        this.state.word103 = this.state.word89 & (this.state.word135 ^ -1);
        this.state.word103 = this.state.word103 & (this.state.word149 ^ -1);
        this.state.word159 = this.state.word89 ^ this.state.word159;
        this.state.word159 = this.state.word32 & (this.state.word159 ^ -1);
        // (word2 & ~word24) | word24 equals word2 | word24.
        this.state.word91 = this.state.word89 | this.state.word24;
        this.state.word115 = this.state.word91 ^ this.state.word135;
        this.state.word103 = this.state.word115 ^ this.state.word103;
        this.state.word89 = this.state.word89 & (this.state.word149 ^ -1);
        this.state.word89 = this.state.word93 ^ this.state.word89;
        this.state.word89 = this.state.word32 & this.state.word89;
        this.state.word89 = this.state.word103 ^ this.state.word89;
        // word103 is reused for word24 AND word2 and read three times before being widened by
        // word149.
        this.state.word103 = this.state.word24 & this.state.word2;
        this.state.word93 = this.state.word103 & (this.state.word149 ^ -1);
        this.state.word93 = this.state.word107 ^ this.state.word93;
        this.state.word93 = this.state.word32 & (this.state.word93 ^ -1);
        // (word103 & ~word135) ^ word103 leaves word103's bits inside word135; it feeds word95
        // here and, after masking by word149, word93.
        this.state.word115 = this.state.word103 & (this.state.word135 ^ -1);
        this.state.word115 = this.state.word103 ^ this.state.word115;
        this.state.word95 = this.state.word115 ^ this.state.word95;
        this.state.word95 = this.state.word32 & (this.state.word95 ^ -1);
        this.state.word115 = this.state.word115 & (this.state.word149 ^ -1);
        this.state.word115 = this.state.word126 ^ this.state.word115;
        this.state.word93 = this.state.word115 ^ this.state.word93;
        this.state.word103 = this.state.word149 | this.state.word103;
        this.state.word103 = this.state.word142 ^ this.state.word103;
        this.state.word159 = this.state.word103 ^ this.state.word159;
        // The word32-word16 XOR is XORed with word24; two later word0 steps read this word103.
        this.state.word103 = this.state.word164 ^ this.state.word24;
        this.state.word142 = this.state.word24 & (this.state.word120 ^ -1);
        this.state.word142 = this.state.word150 ^ this.state.word142;
        this.state.word115 = this.state.word24 & this.state.word150;
        this.state.word157 = this.state.word115 ^ this.state.word157;
        this.state.word115 = this.state.word24 & (this.state.word135 ^ -1);
        this.state.word140 = this.state.word24 ^ this.state.word140;
        this.state.word126 = this.state.word149 & (this.state.word140 ^ -1);
        this.state.word126 = this.state.word107 ^ this.state.word126;
        this.state.word95 = this.state.word126 ^ this.state.word95;
        // (word24 & ~word164) ^ word164 equals word24 | word164, the same identity used for word62
        // and word0 above.
        this.state.word126 = this.state.word24 & (this.state.word164 ^ -1);
        this.state.word126 = this.state.word164 ^ this.state.word126;
        this.state.word113 = this.state.word24 & (this.state.word113 ^ -1);
        this.state.word113 = this.state.word120 ^ this.state.word113;
        // word107 becomes word24 without word2, so word24 & ~word107 leaves word24 AND word2;
        // word162 then seeds word136, word116 and word115.
        this.state.word107 = this.state.word24 & (this.state.word2 ^ -1);
        this.state.word162 = this.state.word24 & (this.state.word107 ^ -1);
        this.state.word136 = this.state.word135 | this.state.word162;
        this.state.word136 = this.state.word125 ^ this.state.word136;
        this.state.word136 = this.state.word136 & (this.state.word149 ^ -1);
        this.state.word136 = this.state.word140 ^ this.state.word136;
        this.state.word158 = this.state.word136 ^ this.state.word158;
        this.state.word116 = this.state.word162 ^ this.state.word116;
        this.state.word115 = this.state.word162 ^ this.state.word115;
        // (word107 & ~word135) ^ word107 leaves word107 AND word135; word32 is then kept where
        // that is 0.
        this.state.word162 = this.state.word107 & (this.state.word135 ^ -1);
        this.state.word162 = this.state.word107 ^ this.state.word162;
        this.state.word136 = this.state.word32 & (this.state.word162 ^ -1);
        // (word135 | word107) ^ word107 leaves word135 without word107; the chain ends in the
        // word136 that is XORed into the word40-masked word140.
        this.state.word140 = this.state.word135 | this.state.word107;
        this.state.word140 = this.state.word107 ^ this.state.word140;
        this.state.word140 = this.state.word149 & (this.state.word140 ^ -1);
        this.state.word140 = this.state.word125 ^ this.state.word140;
        this.state.word136 = this.state.word140 ^ this.state.word136;
        // word140 is reused once more; this value waits until word40 masks its complement.
        this.state.word140 = this.state.word149 | this.state.word107;
        this.state.word140 = this.state.word115 ^ this.state.word140;
        this.state.word140 = this.state.word32 & this.state.word140;
        this.state.word140 = this.state.word162 ^ this.state.word140;
        // The final use of word107 as word24 & ~word2, widened by word135 and passed through
        // word91, word149, word116 and word32 to the value XORed in after word40 masks word95.
        this.state.word107 = this.state.word135 | this.state.word107;
        this.state.word107 = this.state.word91 ^ this.state.word107;
        this.state.word107 = this.state.word149 | this.state.word107;
        this.state.word107 = this.state.word116 ^ this.state.word107;
        this.state.word107 = this.state.word107 ^ this.state.word32;
        // These steps combine word24 with the word32-word16 pair terms and with word0; every
        // result here is used once word8 has been updated.
        this.state.word116 = this.state.word24 & (this.state.word76 ^ -1);
        this.state.word116 = this.state.word79 ^ this.state.word116;
        this.state.word91 = this.state.word0 | this.state.word116;
        this.state.word91 = this.state.word113 ^ this.state.word91;
        this.state.word116 = this.state.word0 | this.state.word116;
        this.state.word116 = this.state.word76 ^ this.state.word116;
        this.state.word113 = this.state.word24 & (this.state.word32 ^ -1);
        this.state.word113 = this.state.word120 ^ this.state.word113;
        this.state.word113 = this.state.word0 | this.state.word113;
        this.state.word113 = this.state.word142 ^ this.state.word113;
        this.state.word79 = this.state.word24 & (this.state.word79 ^ -1);
        this.state.word79 = this.state.word164 ^ this.state.word79;
        this.state.word79 = this.state.word0 | this.state.word79;
        this.state.word79 = this.state.word161 ^ this.state.word79;
        // (word24 & ~word32) ^ word32 equals word24 | word32; word164 is derived from it before
        // word0 is ORed in.
        this.state.word161 = this.state.word24 & (this.state.word32 ^ -1);
        this.state.word161 = this.state.word32 ^ this.state.word161;
        this.state.word164 = this.state.word161 & (this.state.word0 ^ -1);
        this.state.word164 = this.state.word24 ^ this.state.word164;
        this.state.word161 = this.state.word0 | this.state.word161;
        this.state.word76 = this.state.word24 & this.state.word76;
        this.state.word76 = this.state.word32 ^ this.state.word76;
        this.state.word161 = this.state.word76 ^ this.state.word161;
        this.state.word142 = this.state.word0 | this.state.word76;
        this.state.word142 = this.state.word103 ^ this.state.word142;
        this.state.word120 = this.state.word24 & (this.state.word32 ^ -1);
        this.state.word120 = this.state.word0 | this.state.word120;
        this.state.word120 = this.state.word126 ^ this.state.word120;
        this.state.word150 = this.state.word24 & this.state.word150;
        this.state.word150 = this.state.word16 ^ this.state.word150;
        this.state.word150 = this.state.word0 & this.state.word150;
        this.state.word150 = this.state.word103 ^ this.state.word150;
        // The waiting word163 and word108, with word57 and word27, form the value folded into
        // word44.
        this.state.word87 = this.state.word163 ^ this.state.word87;
        this.state.word87 = this.state.word57 | this.state.word87;
        this.state.word87 = this.state.word108 ^ this.state.word87;
        this.state.word87 = this.state.word87 & this.state.word27;
        this.state.word87 = this.state.word75 ^ this.state.word87;
        this.state.word44 = this.state.word87 ^ this.state.word44;
        // These steps take pair terms of the new word44 with word6, then cross them with word28
        // and word36; word87 starts as word44 without word6 and word75 as word6 without word44.
        this.state.word87 = this.state.word44 & (this.state.word6 ^ -1);
        this.state.word75 = this.state.word6 & (this.state.word44 ^ -1);
        // (word75 & ~word28) ^ word75 leaves word75 AND word28, then masked by word36 for the
        // word71 step in the word60 block.
        this.state.word108 = this.state.word75 & (this.state.word28 ^ -1);
        this.state.word108 = this.state.word75 ^ this.state.word108;
        this.state.word108 = this.state.word108 & (this.state.word36 ^ -1);
        this.state.word75 = this.state.word75 & (this.state.word28 ^ -1);
        this.state.word75 = this.state.word87 ^ this.state.word75;
        // word163 and word75 both receive the same masked value and then diverge.
        this.state.word163 = this.state.word75 & (this.state.word36 ^ -1);
        this.state.word75 = this.state.word75 & (this.state.word36 ^ -1);
        this.state.word103 = this.state.word44 ^ this.state.word6;
        this.state.word126 = this.state.word103 & (this.state.word28 ^ -1);
        // word162 holds word44 AND word6, so word6 & ~word162 leaves word6 without word44; word115
        // then feeds word71, word125 and word111.
        this.state.word162 = this.state.word44 & this.state.word6;
        this.state.word115 = this.state.word6 & (this.state.word162 ^ -1);
        this.state.word71 = this.state.word115 ^ this.state.word71;
        this.state.word125 = this.state.word28 | this.state.word115;
        this.state.word125 = this.state.word87 ^ this.state.word125;
        this.state.word125 = this.state.word125 ^ this.state.word36;
        this.state.word111 = this.state.word115 ^ this.state.word111;
        this.state.word134 = this.state.word111 & (this.state.word36 ^ -1);
        this.state.word75 = this.state.word111 ^ this.state.word75;
        this.state.word13 = this.state.word162 ^ this.state.word13;
        this.state.word160 = this.state.word13 ^ this.state.word160;
        this.state.word92 = this.state.word162 & (this.state.word28 ^ -1);
        this.state.word92 = this.state.word92 & (this.state.word36 ^ -1);
        this.state.word92 = this.state.word115 ^ this.state.word92;
        this.state.word115 = this.state.word28 | this.state.word162;
        // word67 holds word6 OR word44 for the rest of this block.
        this.state.word67 = this.state.word6 | this.state.word44;
        this.state.word114 = this.state.word67 & (this.state.word28 ^ -1);
        // (word28 | word67) ^ word67 leaves word28 without word67, then word36 is XORed in.
        this.state.word123 = this.state.word28 | this.state.word67;
        this.state.word123 = this.state.word67 ^ this.state.word123;
        this.state.word123 = this.state.word123 ^ this.state.word36;
        this.state.word59 = this.state.word28 | this.state.word67;
        this.state.word59 = this.state.word87 ^ this.state.word59;
        this.state.word72 = this.state.word59 ^ this.state.word72;
        this.state.word59 = this.state.word67 & (this.state.word28 ^ -1);
        this.state.word59 = this.state.word162 ^ this.state.word59;
        this.state.word59 = this.state.word59 & (this.state.word36 ^ -1);
        // Since word67 is word6 OR word44, this leaves word44's bits outside word6; four steps
        // below read it.
        this.state.word87 = this.state.word67 & (this.state.word6 ^ -1);
        this.state.word163 = this.state.word87 ^ this.state.word163;
        this.state.word126 = this.state.word87 ^ this.state.word126;
        this.state.word128 = this.state.word126 ^ this.state.word128;
        this.state.word126 = this.state.word36 & (this.state.word126 ^ -1);
        this.state.word126 = this.state.word111 ^ this.state.word126;
        this.state.word111 = this.state.word28 | this.state.word87;
        this.state.word111 = this.state.word162 ^ this.state.word111;
        this.state.word134 = this.state.word111 ^ this.state.word134;
        this.state.word114 = this.state.word87 ^ this.state.word114;
        this.state.word114 = this.state.word36 | this.state.word114;
        this.state.word114 = this.state.word13 ^ this.state.word114;
        this.state.word67 = this.state.word28 | this.state.word67;
        this.state.word67 = this.state.word103 ^ this.state.word67;
        this.state.word59 = this.state.word67 ^ this.state.word59;
        // word48 is reused: its AND with the old word78 is XORed with the old word69, then ORed
        // into the old word86 and XORed with the waiting word131 to update word1.
        this.state.word48 = this.state.word78 & this.state.word48;
        this.state.word48 = this.state.word69 ^ this.state.word48;
        this.state.word86 = this.state.word48 | this.state.word86;
        this.state.word86 = this.state.word131 ^ this.state.word86;
        this.state.word1 = this.state.word86 ^ this.state.word1;
        // The following steps key on the new word1 with word17, word25, word33, word9 and word63;
        // word86 starts as word17 AND word1, and the next step leaves word17 without word1.
        this.state.word86 = this.state.word17 & this.state.word1;
        this.state.word131 = this.state.word17 & (this.state.word86 ^ -1);
        this.state.word131 = this.state.word25 | this.state.word131;
        this.state.word131 = this.state.word33 & this.state.word131;
        this.state.word73 = this.state.word86 ^ this.state.word73;
        this.state.word73 = this.state.word33 & (this.state.word73 ^ -1);
        this.state.word133 = this.state.word73 ^ this.state.word133;
        this.state.word133 = this.state.word63 | this.state.word133;
        // (word86 & ~word25) ^ word86 leaves word86 AND word25; word86 and word73 then take
        // word33's bits inside and outside it.
        this.state.word73 = this.state.word86 & (this.state.word25 ^ -1);
        this.state.word73 = this.state.word86 ^ this.state.word73;
        this.state.word86 = this.state.word33 & this.state.word73;
        this.state.word73 = this.state.word33 & (this.state.word73 ^ -1);
        // word48 is reused for word1 XOR word17 and read several times below.
        this.state.word48 = this.state.word1 ^ this.state.word17;
        this.state.word69 = this.state.word25 | this.state.word48;
        // (word25 | word48) ^ word48 leaves word25 without word48; word33 is then kept where that
        // is 0.
        this.state.word78 = this.state.word25 | this.state.word48;
        this.state.word78 = this.state.word48 ^ this.state.word78;
        this.state.word78 = this.state.word33 & (this.state.word78 ^ -1);
        this.state.word67 = this.state.word48 & (this.state.word25 ^ -1);
        this.state.word67 = this.state.word48 ^ this.state.word67;
        this.state.word86 = this.state.word67 ^ this.state.word86;
        this.state.word131 = this.state.word67 ^ this.state.word131;
        this.state.word85 = this.state.word48 ^ this.state.word85;
        this.state.word78 = this.state.word85 ^ this.state.word78;
        this.state.word78 = this.state.word9 | this.state.word78;
        this.state.word78 = this.state.word131 ^ this.state.word78;
        this.state.word78 = this.state.word63 | this.state.word78;
        this.state.word131 = this.state.word33 & this.state.word85;
        this.state.word85 = this.state.word85 & (this.state.word33 ^ -1);
        this.state.word48 = this.state.word25 | this.state.word48;
        this.state.word48 = this.state.word1 ^ this.state.word48;
        this.state.word67 = this.state.word1 & (this.state.word17 ^ -1);
        this.state.word67 = this.state.word67 ^ this.state.word25;
        this.state.word85 = this.state.word67 ^ this.state.word85;
        this.state.word103 = this.state.word25 | this.state.word1;
        this.state.word103 = this.state.word33 & (this.state.word103 ^ -1);
        this.state.word103 = this.state.word48 ^ this.state.word103;
        this.state.word103 = this.state.word103 & (this.state.word9 ^ -1);
        // word48 is reused for word1 OR word17; dropping word17's bits later leaves word1 without
        // word17.
        this.state.word48 = this.state.word1 | this.state.word17;
        this.state.word13 = this.state.word33 & this.state.word48;
        this.state.word13 = this.state.word67 ^ this.state.word13;
        this.state.word103 = this.state.word13 ^ this.state.word103;
        this.state.word48 = this.state.word48 & (this.state.word17 ^ -1);
        this.state.word131 = this.state.word48 ^ this.state.word131;
        this.state.word131 = this.state.word9 | this.state.word131;
        this.state.word131 = this.state.word86 ^ this.state.word131;
        this.state.word131 = this.state.word63 & this.state.word131;
        // The old word65 is widened by word1 and XORed with word97, updating word60, which keys
        // the block down to the word5 update.
        this.state.word65 = this.state.word1 | this.state.word65;
        this.state.word65 = this.state.word97 ^ this.state.word65;
        this.state.word60 = this.state.word65 ^ this.state.word60;
        this.state.word65 = this.state.word38 | this.state.word60;
        this.state.word128 = this.state.word60 & (this.state.word128 ^ -1);
        this.state.word128 = this.state.word75 ^ this.state.word128;
        this.state.word71 = this.state.word60 & this.state.word71;
        this.state.word71 = this.state.word108 ^ this.state.word71;
        this.state.word71 = this.state.word52 | this.state.word71;
        // word108 is word60 without word22, so word22 | word108 equals word22 | word60.
        this.state.word108 = this.state.word60 & (this.state.word22 ^ -1);
        this.state.word75 = this.state.word22 | this.state.word108;
        this.state.word94 = this.state.word60 & (this.state.word94 ^ -1);
        this.state.word94 = this.state.word134 ^ this.state.word94;
        this.state.word115 = this.state.word60 & (this.state.word115 ^ -1);
        this.state.word115 = this.state.word163 ^ this.state.word115;
        this.state.word115 = this.state.word52 | this.state.word115;
        this.state.word163 = this.state.word22 | this.state.word60;
        this.state.word92 = this.state.word60 & this.state.word92;
        this.state.word92 = this.state.word125 ^ this.state.word92;
        this.state.word71 = this.state.word92 ^ this.state.word71;
        // word3 takes the combined word71 and is read again when word57's pair terms are recorded.
        this.state.word3 = this.state.word71 ^ this.state.word3;
        this.state.word59 = this.state.word60 & (this.state.word59 ^ -1);
        this.state.word59 = this.state.word126 ^ this.state.word59;
        this.state.word115 = this.state.word59 ^ this.state.word115;
        this.state.word115 = this.state.word115 ^ this.state.word17;
        // word59 and, two steps below, word92 both end as word60 AND word22, and word126 as word22
        // without word60, which also masks word38 into word71.
        this.state.word59 = this.state.word60 & this.state.word22;
        this.state.word126 = this.state.word22 & (this.state.word60 ^ -1);
        this.state.word71 = this.state.word38 & (this.state.word126 ^ -1);
        this.state.word92 = this.state.word22 & (this.state.word126 ^ -1);
        this.state.word72 = this.state.word60 & this.state.word72;
        this.state.word72 = this.state.word123 ^ this.state.word72;
        this.state.word72 = this.state.word52 | this.state.word72;
        this.state.word72 = this.state.word94 ^ this.state.word72;
        // word23 takes the word72 chain and is read twice after word15 is updated.
        this.state.word23 = this.state.word72 ^ this.state.word23;
        this.state.word160 = this.state.word60 & this.state.word160;
        this.state.word160 = this.state.word114 ^ this.state.word160;
        this.state.word160 = this.state.word160 & (this.state.word52 ^ -1);
        this.state.word160 = this.state.word128 ^ this.state.word160;
        // word5 takes the word160 chain and is read again once word27 is updated.
        this.state.word5 = this.state.word160 ^ this.state.word5;
        this.state.word160 = this.state.word60 ^ this.state.word22;
        // The old word127 and word80 enter here; word10 takes the result and later serves as a
        // mask in the word26 block and after it.
        this.state.word127 = this.state.word1 | this.state.word127;
        this.state.word127 = this.state.word80 ^ this.state.word127;
        this.state.word10 = this.state.word127 ^ this.state.word10;
        this.state.word127 = this.state.word1 & (this.state.word25 ^ -1);
        this.state.word127 = this.state.word17 ^ this.state.word127;
        this.state.word73 = this.state.word127 ^ this.state.word73;
        // (word25 | word1) ^ word1 leaves word25 without word1: word25 = 0b0110 and word1 = 0b0011
        // give 0b0111 ^ 0b0011 = 0b0100. This word127 is read twice below.
        this.state.word127 = this.state.word25 | this.state.word1;
        this.state.word127 = this.state.word1 ^ this.state.word127;
        this.state.word80 = this.state.word33 & (this.state.word127 ^ -1);
        this.state.word80 = this.state.word69 ^ this.state.word80;
        this.state.word80 = this.state.word9 | this.state.word80;
        // The old word137 and word152 enter here, and word8 takes the result.
        this.state.word137 = this.state.word1 | this.state.word137;
        this.state.word137 = this.state.word152 ^ this.state.word137;
        this.state.word8 = this.state.word137 ^ this.state.word8;
        // These steps fold the values prepared in the word24 block with the new word8, then
        // word62, into word41, word27, word31 and word84; each pair of steps ANDs word8 with a
        // prepared word or its complement and XORs in a second one.
        this.state.word151 = this.state.word8 & this.state.word151;
        this.state.word151 = this.state.word116 ^ this.state.word151;
        this.state.word151 = this.state.word62 & this.state.word151;
        this.state.word157 = this.state.word8 & this.state.word157;
        this.state.word157 = this.state.word79 ^ this.state.word157;
        this.state.word157 = this.state.word62 | this.state.word157;
        this.state.word76 = this.state.word8 & this.state.word76;
        this.state.word76 = this.state.word139 ^ this.state.word76;
        this.state.word76 = this.state.word62 | this.state.word76;
        this.state.word120 = this.state.word8 & this.state.word120;
        this.state.word120 = this.state.word91 ^ this.state.word120;
        this.state.word120 = this.state.word120 & (this.state.word62 ^ -1);
        this.state.word161 = this.state.word8 & this.state.word161;
        this.state.word161 = this.state.word113 ^ this.state.word161;
        this.state.word76 = this.state.word161 ^ this.state.word76;
        this.state.word41 = this.state.word76 ^ this.state.word41;
        this.state.word164 = this.state.word8 & (this.state.word164 ^ -1);
        this.state.word164 = this.state.word142 ^ this.state.word164;
        this.state.word157 = this.state.word164 ^ this.state.word157;
        this.state.word27 = this.state.word157 ^ this.state.word27;
        // (word5 & ~word27) ^ word5 leaves word5 AND word27; four pair terms of word5 and the new
        // word27 are stored and left in the state.
        this.state.word157 = this.state.word5 & (this.state.word27 ^ -1);
        this.state.word157 = this.state.word5 ^ this.state.word157;
        this.state.word142 = this.state.word27 | this.state.word5;
        this.state.word76 = this.state.word5 ^ this.state.word27;
        this.state.word161 = this.state.word5 & (this.state.word27 ^ -1);
        this.state.word151 = this.state.word164 ^ this.state.word151;
        this.state.word31 = this.state.word151 ^ this.state.word31;
        // The word0-word32 OR is masked by word8 and XORed with word150, then combined with
        // word120 into word84.
        this.state.word110 = this.state.word8 & this.state.word110;
        this.state.word110 = this.state.word150 ^ this.state.word110;
        this.state.word120 = this.state.word110 ^ this.state.word120;
        this.state.word84 = this.state.word120 ^ this.state.word84;
        // word120 and word110 are reused as word5 OR word84 and word5 without word84; both are
        // read in the word21 block.
        this.state.word120 = this.state.word5 | this.state.word84;
        this.state.word110 = this.state.word5 & (this.state.word84 ^ -1);
        // The old word64 loses word1's bits and takes the old word145, updating word58.
        this.state.word64 = this.state.word64 & (this.state.word1 ^ -1);
        this.state.word64 = this.state.word145 ^ this.state.word64;
        this.state.word58 = this.state.word64 ^ this.state.word58;
        // These steps store pair terms of the new word58 with word34, word42 and word50; word91 is
        // word58 without word34, so word58 & ~word91 leaves word58 AND word34, and word58 |
        // word151 equals word58 | word34.
        this.state.word64 = this.state.word42 & this.state.word58;
        this.state.word145 = this.state.word34 ^ this.state.word58;
        this.state.word150 = this.state.word42 & this.state.word145;
        this.state.word151 = this.state.word34 & (this.state.word58 ^ -1);
        this.state.word164 = this.state.word58 | this.state.word151;
        this.state.word113 = this.state.word34 | this.state.word58;
        this.state.word91 = this.state.word58 & (this.state.word34 ^ -1);
        this.state.word139 = this.state.word58 & (this.state.word91 ^ -1);
        this.state.word79 = this.state.word50 & (this.state.word91 ^ -1);
        // These steps use word1, word25, word33, word9 and word85 to finish the waiting word133
        // and fold it into word40.
        this.state.word116 = this.state.word1 & (this.state.word25 ^ -1);
        this.state.word137 = this.state.word116 & (this.state.word33 ^ -1);
        this.state.word137 = this.state.word9 | this.state.word137;
        this.state.word137 = this.state.word85 ^ this.state.word137;
        this.state.word133 = this.state.word137 ^ this.state.word133;
        this.state.word40 = this.state.word133 ^ this.state.word40;
        // word40 now masks four prepared values, directly or by complement, each then XORed with a
        // second: three results update word15, word37 and word19, while the one that also takes
        // word1 is kept in word158 as its AND with word115.
        this.state.word140 = this.state.word40 & (this.state.word140 ^ -1);
        this.state.word140 = this.state.word136 ^ this.state.word140;
        this.state.word15 = this.state.word140 ^ this.state.word15;
        this.state.word140 = this.state.word15 & (this.state.word23 ^ -1);
        this.state.word136 = this.state.word31 | this.state.word15;
        this.state.word133 = this.state.word15 & this.state.word23;
        this.state.word89 = this.state.word40 & (this.state.word89 ^ -1);
        this.state.word89 = this.state.word158 ^ this.state.word89;
        this.state.word89 = this.state.word1 ^ this.state.word89;
        this.state.word158 = this.state.word89 & this.state.word115;
        this.state.word95 = this.state.word40 & (this.state.word95 ^ -1);
        this.state.word95 = this.state.word107 ^ this.state.word95;
        this.state.word37 = this.state.word95 ^ this.state.word37;
        // Two pair terms of the new word37 and word5, both read in the word21 block.
        this.state.word95 = this.state.word37 & (this.state.word5 ^ -1);
        this.state.word107 = this.state.word5 | this.state.word37;
        this.state.word93 = this.state.word40 & this.state.word93;
        this.state.word93 = this.state.word159 ^ this.state.word93;
        this.state.word19 = this.state.word93 ^ this.state.word19;
        this.state.word93 = this.state.word19 & (this.state.word27 ^ -1);
        this.state.word159 = this.state.word27 | this.state.word19;
        // word116 is ANDed with word33 and combined with word127, word9 and word73, then with
        // word131, to update word26.
        this.state.word116 = this.state.word33 & this.state.word116;
        this.state.word116 = this.state.word127 ^ this.state.word116;
        this.state.word116 = this.state.word9 | this.state.word116;
        this.state.word116 = this.state.word73 ^ this.state.word116;
        this.state.word131 = this.state.word116 ^ this.state.word131;
        this.state.word26 = this.state.word131 ^ this.state.word26;
        // Most steps down to the word21 update key on the new word26 with word34, word58, word42,
        // word50, word135, word2, word105, word10 and word4, drawing on the word58 pair terms.
        this.state.word131 = this.state.word26 & (this.state.word113 ^ -1);
        this.state.word131 = this.state.word42 & this.state.word131;
        this.state.word73 = this.state.word26 & (this.state.word58 ^ -1);
        this.state.word73 = this.state.word42 | this.state.word73;
        // word113 has already masked word26 just above; here it takes word26 and is read twice
        // more before being reused.
        this.state.word113 = this.state.word113 ^ this.state.word26;
        this.state.word131 = this.state.word113 ^ this.state.word131;
        this.state.word127 = this.state.word26 & this.state.word34;
        this.state.word127 = this.state.word58 ^ this.state.word127;
        this.state.word127 = this.state.word42 & this.state.word127;
        this.state.word137 = this.state.word26 & (this.state.word91 ^ -1);
        this.state.word137 = this.state.word151 ^ this.state.word137;
        this.state.word85 = this.state.word42 & this.state.word137;
        this.state.word85 = this.state.word139 ^ this.state.word85;
        this.state.word152 = this.state.word26 & this.state.word164;
        this.state.word152 = this.state.word34 ^ this.state.word152;
        this.state.word64 = this.state.word152 ^ this.state.word64;
        this.state.word64 = this.state.word50 & this.state.word64;
        // word69 and word152 both start from word2 OR word135 OR word26; word152 then XORs word26
        // in, while word69 waits for word97.
        this.state.word152 = this.state.word135 | this.state.word26;
        this.state.word69 = this.state.word2 | this.state.word152;
        this.state.word152 = this.state.word2 | this.state.word152;
        this.state.word152 = this.state.word26 ^ this.state.word152;
        // word128 is split by word42: word114 keeps its bits inside word42 and word128 those
        // outside.
        this.state.word128 = this.state.word26 & (this.state.word34 ^ -1);
        this.state.word128 = this.state.word145 ^ this.state.word128;
        this.state.word114 = this.state.word42 & this.state.word128;
        this.state.word128 = this.state.word128 & (this.state.word42 ^ -1);
        this.state.word72 = this.state.word26 & (this.state.word139 ^ -1);
        this.state.word72 = this.state.word58 ^ this.state.word72;
        this.state.word94 = this.state.word26 & this.state.word135;
        this.state.word123 = this.state.word94 & (this.state.word34 ^ -1);
        this.state.word123 = this.state.word118 ^ this.state.word123;
        this.state.word123 = this.state.word123 & (this.state.word105 ^ -1);
        this.state.word125 = this.state.word94 & (this.state.word2 ^ -1);
        this.state.word134 = this.state.word94 ^ this.state.word2;
        this.state.word134 = this.state.word134 | this.state.word34;
        this.state.word134 = this.state.word94 ^ this.state.word134;
        this.state.word134 = this.state.word105 | this.state.word134;
        // (word26 & ~word91) ^ word91 equals word26 | word91, the same identity used for word62
        // and word0.
        this.state.word97 = this.state.word26 & (this.state.word91 ^ -1);
        this.state.word97 = this.state.word91 ^ this.state.word97;
        this.state.word97 = this.state.word97 & (this.state.word42 ^ -1);
        this.state.word97 = this.state.word137 ^ this.state.word97;
        this.state.word79 = this.state.word97 ^ this.state.word79;
        // word97 is reused as word135 XOR word26 and read up to the final step.
        this.state.word97 = this.state.word135 ^ this.state.word26;
        this.state.word69 = this.state.word97 ^ this.state.word69;
        // word69 is split by word34: word137 takes the part inside, ORed with word105, and word69
        // keeps the part outside.
        this.state.word137 = this.state.word34 & this.state.word69;
        this.state.word137 = this.state.word105 | this.state.word137;
        this.state.word69 = this.state.word34 & (this.state.word69 ^ -1);
        this.state.word86 = this.state.word2 | this.state.word97;
        this.state.word48 = this.state.word86 | this.state.word34;
        this.state.word48 = this.state.word152 ^ this.state.word48;
        this.state.word134 = this.state.word48 ^ this.state.word134;
        this.state.word134 = this.state.word10 & this.state.word134;
        this.state.word86 = this.state.word86 & (this.state.word34 ^ -1);
        // word48 starts as word26 without word135, so word26 & ~word48 a few steps below leaves
        // word26 AND word135.
        this.state.word48 = this.state.word26 & (this.state.word135 ^ -1);
        this.state.word96 = this.state.word48 ^ this.state.word96;
        this.state.word96 = this.state.word96 & (this.state.word105 ^ -1);
        this.state.word152 = this.state.word48 ^ this.state.word2;
        this.state.word48 = this.state.word26 & (this.state.word48 ^ -1);
        this.state.word48 = this.state.word2 | this.state.word48;
        this.state.word48 = this.state.word94 ^ this.state.word48;
        this.state.word48 = this.state.word34 & (this.state.word48 ^ -1);
        this.state.word48 = this.state.word97 ^ this.state.word48;
        // (word26 & word91) ^ word91 leaves word91 without word26.
        this.state.word13 = this.state.word26 & this.state.word91;
        this.state.word13 = this.state.word91 ^ this.state.word13;
        this.state.word13 = this.state.word42 & (this.state.word13 ^ -1);
        this.state.word13 = this.state.word113 ^ this.state.word13;
        this.state.word64 = this.state.word13 ^ this.state.word64;
        // word13 is reused for word26 without word34 XORed with word58 and read three times below.
        this.state.word13 = this.state.word26 & (this.state.word34 ^ -1);
        this.state.word13 = this.state.word58 ^ this.state.word13;
        this.state.word128 = this.state.word13 ^ this.state.word128;
        this.state.word128 = this.state.word50 & (this.state.word128 ^ -1);
        this.state.word113 = this.state.word42 & (this.state.word13 ^ -1);
        this.state.word113 = this.state.word72 ^ this.state.word113;
        this.state.word113 = this.state.word50 & this.state.word113;
        // (word26 & ~word145) ^ word145 equals word26 | word145; the word42 AND word145 term is
        // XORed in before word50, word85 and word4 shape it.
        this.state.word72 = this.state.word26 & (this.state.word145 ^ -1);
        this.state.word72 = this.state.word145 ^ this.state.word72;
        this.state.word150 = this.state.word72 ^ this.state.word150;
        this.state.word150 = this.state.word50 & (this.state.word150 ^ -1);
        this.state.word150 = this.state.word85 ^ this.state.word150;
        this.state.word150 = this.state.word4 | this.state.word150;
        this.state.word72 = this.state.word42 & (this.state.word72 ^ -1);
        this.state.word85 = this.state.word26 & (this.state.word151 ^ -1);
        this.state.word85 = this.state.word145 ^ this.state.word85;
        this.state.word85 = this.state.word42 | this.state.word85;
        this.state.word85 = this.state.word13 ^ this.state.word85;
        this.state.word113 = this.state.word85 ^ this.state.word113;
        this.state.word150 = this.state.word113 ^ this.state.word150;
        // word7 takes the combined word150 chain, and word136 is then narrowed to its bits shared
        // with the new word7.
        this.state.word7 = this.state.word150 ^ this.state.word7;
        this.state.word136 = this.state.word7 & this.state.word136;
        this.state.word150 = this.state.word26 & (this.state.word34 ^ -1);
        this.state.word150 = this.state.word139 ^ this.state.word150;
        // (word42 & ~word150) ^ word150 equals word42 | word150; this word139 is read when word47
        // is built.
        this.state.word139 = this.state.word42 & (this.state.word150 ^ -1);
        this.state.word139 = this.state.word150 ^ this.state.word139;
        // These steps close the word26 block by combining word145, word127, word73 and word128 and
        // folding the result into word21.
        this.state.word150 = this.state.word26 & this.state.word58;
        this.state.word150 = this.state.word145 ^ this.state.word150;
        this.state.word145 = this.state.word42 & this.state.word150;
        this.state.word145 = this.state.word34 ^ this.state.word145;
        this.state.word145 = this.state.word50 & this.state.word145;
        this.state.word145 = this.state.word127 ^ this.state.word145;
        this.state.word145 = this.state.word4 | this.state.word145;
        this.state.word73 = this.state.word150 ^ this.state.word73;
        this.state.word128 = this.state.word73 ^ this.state.word128;
        this.state.word145 = this.state.word128 ^ this.state.word145;
        this.state.word21 = this.state.word145 ^ this.state.word21;
        // The steps down to the word57 update key on the new word21 with word37, word5 and word84:
        // word145 is word37 without word21, and word37 & ~word145 leaves word37 AND word21.
        this.state.word145 = this.state.word37 & (this.state.word21 ^ -1);
        this.state.word128 = this.state.word37 & (this.state.word145 ^ -1);
        this.state.word107 = this.state.word145 ^ this.state.word107;
        this.state.word107 = this.state.word107 & (this.state.word84 ^ -1);
        this.state.word107 = this.state.word21 ^ this.state.word107;
        this.state.word73 = this.state.word5 | this.state.word145;
        this.state.word73 = this.state.word37 ^ this.state.word73;
        this.state.word73 = this.state.word84 | this.state.word73;
        this.state.word150 = this.state.word5 | this.state.word145;
        this.state.word127 = this.state.word145 & (this.state.word5 ^ -1);
        this.state.word113 = this.state.word21 & (this.state.word37 ^ -1);
        // word85 and word13 both start as word5 OR (word21 without word37), then diverge.
        this.state.word85 = this.state.word5 | this.state.word113;
        this.state.word13 = this.state.word5 | this.state.word113;
        this.state.word13 = this.state.word128 ^ this.state.word13;
        // word37 | (word21 & ~word37) equals word37 | word21.
        this.state.word128 = this.state.word37 | this.state.word113;
        this.state.word85 = this.state.word128 ^ this.state.word85;
        this.state.word85 = this.state.word84 | this.state.word85;
        this.state.word128 = this.state.word128 & (this.state.word5 ^ -1);
        this.state.word128 = this.state.word21 ^ this.state.word128;
        this.state.word85 = this.state.word128 ^ this.state.word85;
        this.state.word113 = this.state.word113 & (this.state.word5 ^ -1);
        this.state.word113 = this.state.word145 ^ this.state.word113;
        this.state.word110 = this.state.word113 ^ this.state.word110;
        this.state.word113 = this.state.word37 | this.state.word21;
        this.state.word95 = this.state.word113 ^ this.state.word95;
        this.state.word113 = this.state.word84 & (this.state.word95 ^ -1);
        this.state.word113 = this.state.word21 ^ this.state.word113;
        this.state.word73 = this.state.word95 ^ this.state.word73;
        // word95 is reused as word21 XOR word5; its OR with word84 is formed twice, once for
        // word145 and once for word95 itself.
        this.state.word95 = this.state.word21 ^ this.state.word5;
        this.state.word145 = this.state.word95 | this.state.word84;
        this.state.word145 = this.state.word127 ^ this.state.word145;
        this.state.word95 = this.state.word95 | this.state.word84;
        this.state.word95 = this.state.word13 ^ this.state.word95;
        this.state.word13 = this.state.word21 ^ this.state.word37;
        this.state.word150 = this.state.word13 ^ this.state.word150;
        this.state.word120 = this.state.word150 ^ this.state.word120;
        this.state.word150 = this.state.word26 & this.state.word164;
        this.state.word72 = this.state.word150 ^ this.state.word72;
        this.state.word72 = this.state.word50 & this.state.word72;
        this.state.word72 = this.state.word131 ^ this.state.word72;
        this.state.word72 = this.state.word72 & (this.state.word4 ^ -1);
        this.state.word72 = this.state.word79 ^ this.state.word72;
        this.state.word57 = this.state.word72 ^ this.state.word57;
        this.state.word72 = this.state.word57 & (this.state.word41 ^ -1);
        this.state.word79 = this.state.word57 & (this.state.word41 ^ -1);
        this.state.word131 = this.state.word57 & this.state.word41;
        this.state.word150 = this.state.word57 & this.state.word41;
        this.state.word13 = this.state.word57 & this.state.word3;
        this.state.word127 = this.state.word41 ^ this.state.word57;
        this.state.word127 = this.state.word3 & this.state.word127;
        this.state.word128 = this.state.word57 & this.state.word41;
        this.state.word164 = this.state.word26 & this.state.word164;
        this.state.word164 = this.state.word151 ^ this.state.word164;
        this.state.word114 = this.state.word164 ^ this.state.word114;
        this.state.word114 = this.state.word50 & (this.state.word114 ^ -1);
        this.state.word114 = this.state.word139 ^ this.state.word114;
        this.state.word114 = this.state.word114 & (this.state.word4 ^ -1);
        this.state.word114 = this.state.word64 ^ this.state.word114;
        this.state.word47 = this.state.word114 ^ this.state.word47;
        this.state.word114 = this.state.word135 & (this.state.word26 ^ -1);
        this.state.word64 = this.state.word114 | this.state.word26;
        this.state.word139 = this.state.word64 & (this.state.word2 ^ -1);
        this.state.word139 = this.state.word135 ^ this.state.word139;
        this.state.word86 = this.state.word139 ^ this.state.word86;
        this.state.word137 = this.state.word86 ^ this.state.word137;
        this.state.word134 = this.state.word137 ^ this.state.word134;
        this.state.word134 = this.state.word134 ^ this.state.word25;
        this.state.word137 = this.state.word115 | this.state.word134;
        this.state.word86 = this.state.word134 & (this.state.word115 ^ -1);
        this.state.word164 = this.state.word115 | this.state.word134;
        this.state.word151 = this.state.word134 & (this.state.word115 ^ -1);
        this.state.word69 = this.state.word139 ^ this.state.word69;
        this.state.word64 = this.state.word64 & (this.state.word2 ^ -1);
        this.state.word64 = this.state.word64 & (this.state.word34 ^ -1);
        this.state.word64 = this.state.word125 ^ this.state.word64;
        this.state.word64 = this.state.word10 & (this.state.word64 ^ -1);
        this.state.word141 = this.state.word114 ^ this.state.word141;
        this.state.word141 = this.state.word141 | this.state.word34;
        this.state.word141 = this.state.word2 ^ this.state.word141;
        this.state.word141 = this.state.word105 | this.state.word141;
        this.state.word125 = this.state.word2 | this.state.word114;
        this.state.word125 = this.state.word135 ^ this.state.word125;
        this.state.word91 = this.state.word34 & this.state.word125;
        this.state.word91 = this.state.word152 ^ this.state.word91;
        this.state.word91 = this.state.word91 & (this.state.word105 ^ -1);
        this.state.word91 = this.state.word48 ^ this.state.word91;
        this.state.word125 = this.state.word125 & (this.state.word34 ^ -1);
        this.state.word125 = this.state.word97 ^ this.state.word125;
        this.state.word141 = this.state.word125 ^ this.state.word141;
        this.state.word125 = this.state.word114 & (this.state.word2 ^ -1);
        this.state.word125 = this.state.word114 ^ this.state.word125;
        this.state.word125 = this.state.word34 & this.state.word125;
        this.state.word125 = this.state.word118 ^ this.state.word125;
        this.state.word123 = this.state.word125 ^ this.state.word123;
        this.state.word123 = this.state.word10 & (this.state.word123 ^ -1);
        this.state.word123 = this.state.word91 ^ this.state.word123;
        this.state.word39 = this.state.word123 ^ this.state.word39;
        this.state.word123 = this.state.word39 & (this.state.word31 ^ -1);
        this.state.word91 = this.state.word31 ^ this.state.word39;
        this.state.word125 = this.state.word39 & (this.state.word31 ^ -1);
        this.state.word118 = this.state.word39 & this.state.word31;
        this.state.word48 = this.state.word39 & this.state.word31;
        this.state.word67 = this.state.word2 | this.state.word114;
        this.state.word67 = this.state.word97 ^ this.state.word67;
    }

    // Package-private entry point; the byte argument is not used.
    StateUpdater(CipherState state, byte ignored) {
        this(state);
    }
}
