/*
 * Builder for ItemMessage that keeps a working instance from its base class and edits it through
 * ItemMessage's static mutators. The mutators first check needsCopy, call copyOnWrite once and
 * clear the flag, then delegate and return this so calls can be chained. Getters skip that step
 * and read the current instance directly. Repeated entry and other fields accept either built
 * messages or nested builders, and builders are turned into messages with build() before being
 * passed on.
 */
package app.config.flags;

import java.util.Collections;
import java.util.List;

public final class ItemMessageBuilder extends ProtoMessageBuilder<ItemMessage, ItemMessageBuilder> implements ProtoMessageView {
    /**
     * Hands ItemMessage's default instance to the base builder as the starting message.
     */
    public ItemMessageBuilder() {
        super(ItemMessage.getDefaultInstance());
    }

    /**
     * copyOnWrite runs before ItemMessage.clearAlpha touches instance, and needsCopy is cleared
     * right after, so only the first mutation in a stretch of edits calls copyOnWrite; without
     * resetting the flag every later mutation would call copyOnWrite again.
     */
    public final ItemMessageBuilder clearAlpha() {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.clearAlpha(instance);
        return this;
    }

    /**
     * Passes the string unchanged to ItemMessage.setAlpha; any null handling belongs to that
     * method.
     */
    public final ItemMessageBuilder setAlpha(String alphaValue) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setAlpha(instance, alphaValue);
        return this;
    }

    public final ItemMessageBuilder clearBeta() {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.clearBeta(instance);
        return this;
    }

    /**
     * Same check-and-delegate step for a long value; returning this allows chains such as
     * setAlpha(a).setBeta(5L).
     */
    public final ItemMessageBuilder setBeta(long betaValue) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setBeta(instance, betaValue);
        return this;
    }

    public final ItemMessageBuilder setGamma(int gammaValue) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setGamma(instance, gammaValue);
        return this;
    }

    public final ItemMessageBuilder setDelta(String deltaValue) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setDelta(instance, deltaValue);
        return this;
    }

    /**
     * Works on the same instance that getDelta reads, so a later getDelta sees the effect of this
     * clear.
     */
    public final ItemMessageBuilder clearDelta() {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.clearDelta(instance);
        return this;
    }

    /**
     * Getters skip the needsCopy check and read whatever instance holds now, so reading never
     * triggers copyOnWrite.
     */
    public final String getDelta() {
        return instance.getDelta();
    }

    public final ItemMessageBuilder setEpsilon(String epsilonValue) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setEpsilon(instance, epsilonValue);
        return this;
    }

    public final ItemMessageBuilder setZeta(boolean zetaValue) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setZeta(instance, zetaValue);
        return this;
    }

    /**
     * The whole iterable goes to ItemMessage.addAllEta in one call, after a single copy check
     * rather than one check per element.
     */
    public final ItemMessageBuilder addAllEta(Iterable<? extends EtaMessage> iterable) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.addAllEta(instance, iterable);
        return this;
    }

    public final ItemMessageBuilder clearEta() {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.clearEta(instance);
        return this;
    }

    public final ItemMessageBuilder clearTheta() {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.clearTheta(instance);
        return this;
    }

    public final ItemMessageBuilder setIota(String iotaValue) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setIota(instance, iotaValue);
        return this;
    }

    public final ItemMessageBuilder setKappa(int kappaValue) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setKappa(instance, kappaValue);
        return this;
    }

    public final ItemMessageBuilder clearKappa() {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.clearKappa(instance);
        return this;
    }

    /**
     * Long setters like this take a primitive, so no null can reach ItemMessage.setLambda.
     */
    public final ItemMessageBuilder setLambda(long lambdaValue) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setLambda(instance, lambdaValue);
        return this;
    }

    public final ItemMessageBuilder setMu(long muValue) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setMu(instance, muValue);
        return this;
    }

    public final ItemMessageBuilder clearNu() {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage message = this.instance;
        // Reads the field constant, then always fails with a NullPointerException.
        int i = ItemMessage.NU_FIELD_NUMBER;
        throw null;
    }

    public final ItemMessageBuilder clearXi() {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.clearXi(instance);
        return this;
    }

    public final ItemMessageBuilder setOmicron(int omicronValue) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setOmicron(instance, omicronValue);
        return this;
    }

    public final ItemMessageBuilder setPi(String piValue) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setPi(instance, piValue);
        return this;
    }

    /**
     * Takes boxed Integer values; unboxing and any null elements are left to
     * ItemMessage.addAllRho.
     */
    public final ItemMessageBuilder addAllRho(Iterable<? extends Integer> iterable) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.addAllRho(instance, iterable);
        return this;
    }

    public final ItemMessageBuilder setSigma(long sigmaValue) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setSigma(instance, sigmaValue);
        return this;
    }

    public final ItemMessageBuilder setTau(long tauValue) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setTau(instance, tauValue);
        return this;
    }

    public final String getUpsilon() {
        return instance.getUpsilon();
    }

    public final ItemMessageBuilder setPhi(String phiValue) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setPhi(instance, phiValue);
        return this;
    }

    public final ItemMessageBuilder setChi(String chiValue) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setChi(instance, chiValue);
        return this;
    }

    /**
     * Wraps the list in Collections.unmodifiableList, so callers can read items but must change
     * them through setItem, addItem, addAllItems, removeItem or clearItems.
     */
    public final List<EntryMessage> getItemsList() {
        return Collections.unmodifiableList(instance.getItemsList());
    }

    /**
     * Delegates to the current instance, so the count reflects the edits made so far through this
     * builder.
     */
    public final int getItemsCount() {
        return instance.getItemsCount();
    }

    /**
     * Range checking of index is left to ItemMessage.getItem.
     */
    public final EntryMessage getItem(int index) {
        return instance.getItem(index);
    }

    /**
     * Calls build() on the nested builder first, so what reaches ItemMessage.setItem at index is
     * an EntryMessage, not the builder.
     */
    public final ItemMessageBuilder setItem(int index, EntryMessageBuilder entryBuilder) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setItem(instance, index, entryBuilder.build());
        return this;
    }

    /**
     * Appends using build() the same way setItem does.
     */
    public final ItemMessageBuilder addItem(EntryMessageBuilder entryBuilder) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.addItem(instance, entryBuilder.build());
        return this;
    }

    /**
     * Takes messages that are already built, unlike addItem and setItem, which take builders.
     */
    public final ItemMessageBuilder addAllItems(Iterable<? extends EntryMessage> iterable) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.addAllItems(instance, iterable);
        return this;
    }

    /**
     * The copy check runs even when the list is already empty, since it comes before
     * ItemMessage.clearItems is reached.
     */
    public final ItemMessageBuilder clearItems() {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.clearItems(instance);
        return this;
    }

    /**
     * Bounds checking is left to ItemMessage.removeItem.
     */
    public final ItemMessageBuilder removeItem(int index) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.removeItem(instance, index);
        return this;
    }

    /**
     * Same read-only wrapping as getItemsList, here for the other messages.
     */
    public final List<OtherMessage> getOtherList() {
        return Collections.unmodifiableList(instance.getOtherList());
    }

    public final int getOtherCount() {
        return instance.getOtherCount();
    }

    public final ItemMessageBuilder clearPsi() {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.clearPsi(instance);
        return this;
    }

    /**
     * Reads one other message by index from the current instance; range handling is left to
     * ItemMessage.getOther.
     */
    public final OtherMessage getOther(int index) {
        return instance.getOther(index);
    }

    public final ItemMessageBuilder setOmega(String omegaValue) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setOmega(instance, omegaValue);
        return this;
    }

    public final ItemMessageBuilder setOther(int index, OtherMessage other) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setOther(instance, index, other);
        return this;
    }

    public final ItemMessageBuilder setAlphaTwo(String alphaTwoValue) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setAlphaTwo(instance, alphaTwoValue);
        return this;
    }

    public final ItemMessageBuilder addOther(OtherMessage other) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.addOther(instance, other);
        return this;
    }

    public final ItemMessageBuilder setBetaTwo(String betaTwoValue) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setBetaTwo(instance, betaTwoValue);
        return this;
    }

    /**
     * Builds otherBuilder and routes the result through the same ItemMessage.addOther call as
     * addOther, so both paths pass an OtherMessage.
     */
    public final ItemMessageBuilder addOtherBuilder(OtherMessageBuilder otherBuilder) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.addOther(instance, otherBuilder.build());
        return this;
    }

    public final ItemMessageBuilder setGammaTwo(int gammaTwoValue) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setGammaTwo(instance, gammaTwoValue);
        return this;
    }

    public final ItemMessageBuilder setDeltaTwo(int deltaTwoValue) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setDeltaTwo(instance, deltaTwoValue);
        return this;
    }

    public final ItemMessageBuilder setEpsilonTwo(String epsilonTwoValue) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setEpsilonTwo(instance, epsilonTwoValue);
        return this;
    }

    public final ItemMessageBuilder setZetaTwo(long zetaTwoValue) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setZetaTwo(instance, zetaTwoValue);
        return this;
    }

    public final String getAlphaValue() {
        return instance.getAlphaValue();
    }

    public final long getEtaValue() {
        return instance.getEtaValue();
    }

    public final ItemMessageBuilder setThetaTwo(String thetaTwoValue) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setThetaTwo(instance, thetaTwoValue);
        return this;
    }

    public final ItemMessageBuilder setIotaTwo(long iotaTwoValue) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setIotaTwo(instance, iotaTwoValue);
        return this;
    }

    public final ItemMessageBuilder setKappaTwo(String kappaTwoValue) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setKappaTwo(instance, kappaTwoValue);
        return this;
    }

    public final long getMuValue() {
        return instance.getMuValue();
    }

    public final ItemMessageBuilder setLambdaTwo(long lambdaTwoValue) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setLambdaTwo(instance, lambdaTwoValue);
        return this;
    }

    public final ItemMessageBuilder setNuTwo(long nuTwoValue) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setNuTwo(instance, nuTwoValue);
        return this;
    }

    /**
     * A clear goes through the same copy check as a set, so it also makes copyOnWrite run while
     * needsCopy is still set.
     */
    public final ItemMessageBuilder clearOmega() {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.clearOmega(instance);
        return this;
    }

    public final ItemMessageBuilder setXiTwo(long xiTwoValue) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setXiTwo(instance, xiTwoValue);
        return this;
    }

    public final ItemMessageBuilder setOmicronTwo(String omicronTwoValue) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setOmicronTwo(instance, omicronTwoValue);
        return this;
    }

    public final ItemMessageBuilder clearPiTwo() {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.clearPiTwo(instance);
        return this;
    }

    public final ItemMessageBuilder clearRho() {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.clearRho(instance);
        return this;
    }

    public final ItemMessageBuilder setSigmaTwo(long sigmaTwoValue) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setSigmaTwo(instance, sigmaTwoValue);
        return this;
    }

    /**
     * Boolean setter; like setZeta it passes the primitive through unchanged after the copy check.
     */
    public final ItemMessageBuilder setTauTwo(boolean tauTwoValue) {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.setTauTwo(instance, tauTwoValue);
        return this;
    }

    /**
     * Edits the same instance that getUpsilon reads, so a later getUpsilon sees the result of this
     * clear.
     */
    public final ItemMessageBuilder clearUpsilon() {
        if (needsCopy) {
            copyOnWrite();
            needsCopy = false;
        }
        ItemMessage.clearUpsilon(instance);
        return this;
    }

    /**
     * Starts from the same default instance as the no-arg constructor.
     */
    public ItemMessageBuilder(BuilderTag tag) {
        super(ItemMessage.getDefaultInstance());
    }
}
