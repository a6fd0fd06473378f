/*
 * Message with many scalar fields and four repeated fields: eta, rho, items and other. Scalars are
 * changed through static setters and clearers that take the target message and write its field
 * directly; only a few scalars have getters. Each repeated field starts as the shared read-only
 * ArrayProtoList.EMPTY. Every list mutator first passes the field through modifiable and stores
 * the result back, which swaps EMPTY for a private modifiable copy; clearing points the field back
 * at EMPTY. The static block registers the default instance, and dynamicMethod answers the same
 * ids as the other message classes.
 */
package app.config.flags;

import java.util.List;

public final class ItemMessage extends ProtoMessage<ItemMessage, ItemMessageBuilder> implements ProtoMessageView {
    public static final int NU_FIELD_NUMBER = 13;
    private static final ItemMessage DEFAULT_INSTANCE;
    /**
     * Scalars start at the empty string, zero or false, and each clear method restores its field
     * to exactly that starting value.
     */
    private String alpha = "";
    private long beta = 0L;
    private int gamma = 0;
    private String delta = "";
    private String epsilon = "";
    private boolean zeta = false;
    private String theta = "";
    private String iota = "";
    private int kappa = 0;
    private long lambda = 0L;
    private long mu = 0L;
    private String xi = "";
    private int omicron = 0;
    private String pi = "";
    private long sigma = 0L;
    private long tau = 0L;
    private String upsilon = "";
    private String phi = "";
    private String chi = "";
    private String psi = "";
    private String omega = "";
    private String alphaTwo = "";
    private String betaTwo = "";
    private int gammaTwo = 0;
    private int deltaTwo = 0;
    private String epsilonTwo = "";
    private long zetaTwo = 0L;
    private long etaValue = 0L;
    private String thetaTwo = "";
    private long iotaTwo = 0L;
    private String kappaTwo = "";
    private long lambdaTwo = 0L;
    private long nuTwo = 0L;
    private long xiTwo = 0L;
    private String omicronTwo = "";
    private String piTwo = "";
    private long sigmaTwo = 0L;
    private boolean tauTwo = false;
    /**
     * EMPTY is an ArrayProtoList<Object>, so it is cast through the raw ProtoList type. All four
     * lists start out sharing that one read-only object.
     */
    private ProtoList<EtaMessage> eta = (ProtoList<EtaMessage>) (ProtoList) ArrayProtoList.EMPTY;
    private ProtoList<Integer> rho = (ProtoList<Integer>) (ProtoList) ArrayProtoList.EMPTY;
    private ProtoList<EntryMessage> items = (ProtoList<EntryMessage>) (ProtoList) ArrayProtoList.EMPTY;
    private ProtoList<OtherMessage> other = (ProtoList<OtherMessage>) (ProtoList) ArrayProtoList.EMPTY;

    static {
        ItemMessage itemMessage = new ItemMessage();
        DEFAULT_INSTANCE = itemMessage;
        ProtoMessage.registerDefaultInstance(ItemMessage.class, itemMessage);
    }

    // Dispatches on the zero-based operation index (method id minus one).
    @Override
    public final Object dynamicMethod(int i, Object obj, Object obj2) {
        int i2 = i - 1;
        if (i2 == 0) {
            return (byte) 1;
        }
        if (i2 == 2) {
            // The objects array alternates a field name and its element class: eta with
            // EtaMessage, items with EntryMessage, and other with OtherMessage. rho, a list of
            // Integer, is not listed.
            return new SchemaInfo(DEFAULT_INSTANCE, "", new Object[]{"eta", EtaMessage.class, "items", EntryMessage.class, "other", OtherMessage.class});
        }
        if (i2 == 3) {
            return new ItemMessage();
        }
        if (i2 == 4) {
            return new ItemMessageBuilder(null);
        }
        // Id 2 and every id past 6 fall through to null.
        if (i2 != 5) {
            return null;
        }
        return DEFAULT_INSTANCE;
    }

    public static ItemMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Turns a read-only list into a modifiable copy via ProtoMessage.mutableCopy; for example,
     * EMPTY (size 0) becomes a new list with capacity 10, and a read-only list of 4 gets capacity
     * 8. A list that is already modifiable comes back as is, so repeated calls reuse it. Callers
     * must store the result back into the field, as every mutator here does, or the change would
     * land in a copy that nothing keeps.
     */
    private static <E> ProtoList<E> modifiable(ProtoList<E> list) {
        return list.isModifiable() ? list : ProtoMessage.mutableCopy(list);
    }

    /**
     * Like every static setter here, it writes into whichever message is passed in, and no copy is
     * taken first.
     */
    public static void setAlpha(ItemMessage message, String value) {
        message.alpha = value;
    }

    public static void setBeta(ItemMessage message, long value) {
        message.beta = value;
    }

    public static void setGamma(ItemMessage message, int value) {
        message.gamma = value;
    }

    public static void setDelta(ItemMessage message, String value) {
        message.delta = value;
    }

    public static void setEpsilon(ItemMessage message, String value) {
        message.epsilon = value;
    }

    public static void setZeta(ItemMessage message, boolean value) {
        message.zeta = value;
    }

    public static void setIota(ItemMessage message, String value) {
        message.iota = value;
    }

    public static void setKappa(ItemMessage message, int value) {
        message.kappa = value;
    }

    public static void setLambda(ItemMessage message, long value) {
        message.lambda = value;
    }

    public static void setMu(ItemMessage message, long value) {
        message.mu = value;
    }

    public static void setOmicron(ItemMessage message, int value) {
        message.omicron = value;
    }

    public static void setPi(ItemMessage message, String value) {
        message.pi = value;
    }

    public static void setSigma(ItemMessage message, long value) {
        message.sigma = value;
    }

    public static void setTau(ItemMessage message, long value) {
        message.tau = value;
    }

    public static void setPhi(ItemMessage message, String value) {
        message.phi = value;
    }

    public static void setChi(ItemMessage message, String value) {
        message.chi = value;
    }

    public static void setOmega(ItemMessage message, String value) {
        message.omega = value;
    }

    public static void setAlphaTwo(ItemMessage message, String value) {
        message.alphaTwo = value;
    }

    public static void setBetaTwo(ItemMessage message, String value) {
        message.betaTwo = value;
    }

    public static void setGammaTwo(ItemMessage message, int value) {
        message.gammaTwo = value;
    }

    public static void setDeltaTwo(ItemMessage message, int value) {
        message.deltaTwo = value;
    }

    public static void setEpsilonTwo(ItemMessage message, String value) {
        message.epsilonTwo = value;
    }

    public static void setZetaTwo(ItemMessage message, long value) {
        message.zetaTwo = value;
    }

    public static void setThetaTwo(ItemMessage message, String value) {
        message.thetaTwo = value;
    }

    public static void setIotaTwo(ItemMessage message, long value) {
        message.iotaTwo = value;
    }

    public static void setKappaTwo(ItemMessage message, String value) {
        message.kappaTwo = value;
    }

    public static void setLambdaTwo(ItemMessage message, long value) {
        message.lambdaTwo = value;
    }

    public static void setNuTwo(ItemMessage message, long value) {
        message.nuTwo = value;
    }

    public static void setXiTwo(ItemMessage message, long value) {
        message.xiTwo = value;
    }

    public static void setOmicronTwo(ItemMessage message, String value) {
        message.omicronTwo = value;
    }

    public static void setSigmaTwo(ItemMessage message, long value) {
        message.sigmaTwo = value;
    }

    public static void setTauTwo(ItemMessage message, boolean value) {
        message.tauTwo = value;
    }

    public static void clearAlpha(ItemMessage message) {
        message.alpha = "";
    }

    public static void clearBeta(ItemMessage message) {
        message.beta = 0L;
    }

    public static void clearDelta(ItemMessage message) {
        message.delta = "";
    }

    public static void clearKappa(ItemMessage message) {
        message.kappa = 0;
    }

    public static void clearTheta(ItemMessage message) {
        message.theta = "";
    }

    public static void clearXi(ItemMessage message) {
        message.xi = "";
    }

    public static void clearPsi(ItemMessage message) {
        message.psi = "";
    }

    public static void clearOmega(ItemMessage message) {
        message.omega = "";
    }

    public static void clearPiTwo(ItemMessage message) {
        message.piTwo = "";
    }

    public static void clearUpsilon(ItemMessage message) {
        message.upsilon = "";
    }

    public final String getDelta() {
        return this.delta;
    }

    public final String getUpsilon() {
        return this.upsilon;
    }

    public final String getAlphaValue() {
        return this.alpha;
    }

    public final long getMuValue() {
        return this.mu;
    }

    /**
     * Reads the long field etaValue, not the eta list.
     */
    public final long getEtaValue() {
        return this.etaValue;
    }

    /**
     * Makes eta modifiable first, then appends the elements in iteration order. Even an empty
     * Iterable swaps EMPTY for a private list with capacity 10.
     */
    public static void addAllEta(ItemMessage message, Iterable<? extends EtaMessage> values) {
        message.eta = modifiable(message.eta);
        for (EtaMessage value : values) {
            message.eta.add(value);
        }
    }

    /**
     * Points the field back at the shared EMPTY rather than emptying the current list, so the next
     * add copies again; clearRho and clearItems work the same way.
     */
    public static void clearEta(ItemMessage message) {
        message.eta = (ProtoList<EtaMessage>) (ProtoList) ArrayProtoList.EMPTY;
    }

    public static void addAllRho(ItemMessage message, Iterable<? extends Integer> values) {
        message.rho = modifiable(message.rho);
        for (Integer value : values) {
            message.rho.add(value);
        }
    }

    public static void clearRho(ItemMessage message) {
        message.rho = (ProtoList<Integer>) (ProtoList) ArrayProtoList.EMPTY;
    }

    /**
     * Returns the field itself. On a fresh message that is EMPTY, whose add throws
     * UnsupportedOperationException. After any mutator it is the live list, so later changes show
     * through it.
     */
    public final List<EntryMessage> getItemsList() {
        return this.items;
    }

    public final int getItemsCount() {
        return this.items.size();
    }

    /**
     * An index outside 0 to count minus 1 throws IndexOutOfBoundsException from the backing list.
     */
    public final EntryMessage getItem(int index) {
        return this.items.get(index);
    }

    /**
     * The index must already exist. On an empty message the copy is made and stored, and then set
     * throws IndexOutOfBoundsException, leaving an empty modifiable list in the field.
     */
    public static void setItem(ItemMessage message, int index, EntryMessage item) {
        message.items = modifiable(message.items);
        message.items.set(index, item);
    }

    /**
     * For example, on a fresh message the first addItem replaces EMPTY with a list of capacity 10
     * and the count becomes 1; later adds reuse that list.
     */
    public static void addItem(ItemMessage message, EntryMessage item) {
        message.items = modifiable(message.items);
        message.items.add(item);
    }

    public static void addAllItems(ItemMessage message, Iterable<? extends EntryMessage> values) {
        message.items = modifiable(message.items);
        for (EntryMessage value : values) {
            message.items.add(value);
        }
    }

    /**
     * A List obtained earlier from getItemsList keeps its elements, because only the field is
     * redirected to EMPTY.
     */
    public static void clearItems(ItemMessage message) {
        message.items = (ProtoList<EntryMessage>) (ProtoList) ArrayProtoList.EMPTY;
    }

    /**
     * Later elements shift down by one, and the index must exist, as for setItem.
     */
    public static void removeItem(ItemMessage message, int index) {
        message.items = modifiable(message.items);
        message.items.remove(index);
    }

    public final List<OtherMessage> getOtherList() {
        return this.other;
    }

    public final int getOtherCount() {
        return this.other.size();
    }

    public final OtherMessage getOther(int index) {
        return this.other.get(index);
    }

    /**
     * Applies the same copy-then-set rule as setItem to the other list.
     */
    public static void setOther(ItemMessage message, int index, OtherMessage value) {
        message.other = modifiable(message.other);
        message.other.set(index, value);
    }

    /**
     * Applies the same copy-then-append rule as addItem to the other list.
     */
    public static void addOther(ItemMessage message, OtherMessage value) {
        message.other = modifiable(message.other);
        message.other.add(value);
    }
}
