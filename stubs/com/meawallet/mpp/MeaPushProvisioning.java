// Stand-in for the push-provisioning SDK, which can't be had here: see stubs/ in the README.
package com.meawallet.mpp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.nfc.cardemulation.CardEmulation;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.tapandpay.issuer.TokenInfo;
import com.google.android.gms.tapandpay.issuer.UserAddress;
import com.samsung.android.sdk.samsungpay.v2.card.Card;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Answers on the calling thread: the servers' part is computed from the request itself, the two
 * wallets are kept in memory, and the device is asked through Android's own calls. Bad input and
 * an unknown token or app fail; nothing else does.
 */
public final class MeaPushProvisioning {
    private static final String GOOGLE_PAY_PACKAGE = "com.google.android.apps.walletnfcrel";
    private static final String SAMSUNG_PAY_PACKAGE = "com.samsung.android.spay";
    private static final String ISSUER_PAY_ACTION = "com.meawallet.mpp.action.ISSUER_PAY";
    private static final String NFC_PAYMENT_DEFAULT = "nfc_payment_default_component";
    private static final int ASSET_WIDTH = 320;
    private static final int ASSET_HEIGHT = 200;

    private static Context context;
    private static boolean initialized;
    /** Request codes of the activities started for a result, until that result comes back. */
    private static final Set<Integer> requestCodes = new HashSet<>();

    private MeaPushProvisioning() {
    }

    /** Starts the stand-in afresh, as the app's start would. */
    public static void initialize(Context appContext, String configResourceName) throws MppException {
        require(configResourceName, "configResourceName");
        context = appContext.getApplicationContext();
        GooglePay.wallet.tokens.clear();
        SamsungPay.wallet.tokens.clear();
        SamsungPay.serviceId = null;
        SamsungPay.activated = false;
        IssuerPay.pushed.clear();
        requestCodes.clear();
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void getTokenRequestors(List<String> names, MppGetTokenRequestorsListener listener) {
        answer(listener::onFailure, () -> {
            List<MppTokenRequestor> tokenRequestors = new ArrayList<>();
            for (String name : require(names, "names")) {
                // Every requestor gets the same account ranges here, the leading digits 4 and 5,
                // whereas the SDK asks its server which ranges each requestor takes.
                tokenRequestors.add(tokenRequestor(require(name, "name"), Arrays.asList("4", "5")));
            }
            listener.onSuccess(tokenRequestors);
        });
    }

    public static void getTokenRequestorsWithEncryptedPan(String encryptedCardData, String publicKeyFingerprint,
                                                          String encryptedKey, String initializationVector,
                                                          MppGetTokenRequestorsListener listener) {
        answer(listener::onFailure, () -> {
            MppCardDataParameters card = MppCardDataParameters.withEncryptedPan(
                    require(encryptedCardData, "encryptedCardData"), require(publicKeyFingerprint, "publicKeyFingerprint"),
                    require(encryptedKey, "encryptedKey"), require(initializationVector, "initializationVector"));
            listener.onSuccess(Collections.singletonList(
                    tokenRequestor(card.network().name(), Collections.singletonList(card.reference().substring(0, 1)))));
        });
    }

    public static void getTokenizationReceipt(String tokenRequestorId, MppCardDataParameters cardData, Context context,
                                              MppGetTokenizationReceiptListener listener) {
        answer(listener::onFailure, () -> {
            // The receipt is a local SHA-256 of requestor id and card reference, so one pair
            // always gives the same receipt; the SDK gets a receipt from its server.
            String receipt = digest(require(tokenRequestorId, "tokenRequestorId") + ":" + require(cardData, "cardData").reference());
            List<MppAvailablePushMethod> pushMethods = new ArrayList<>();
            for (MppAvailablePushMethod.Type type : MppAvailablePushMethod.Type.values()) {
                pushMethods.add(new MppAvailablePushMethod(type,
                        type.name().toLowerCase(Locale.ROOT) + "://" + tokenRequestorId + "/push?receipt=" + receipt));
            }
            listener.onSuccess(receipt, pushMethods);
        });
    }

    /** The asset is card art: a plain card in a colour computed from the asset id. */
    public static void getAsset(String assetId, MppGetAssetListener listener) {
        answer(listener::onFailure, () -> {
            // The card art is drawn here from the asset id's digest rather than downloaded from
            // the server, so every asset is a plain 320 by 200 card.
            String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + ASSET_WIDTH + "\" height=\"" + ASSET_HEIGHT
                    + "\"><rect width=\"100%\" height=\"100%\" rx=\"12\" fill=\"#" + digest(require(assetId, "assetId")).substring(0, 6)
                    + "\"/></svg>";
            listener.onSuccess(new MppMediaContent[]{new MppMediaContent(MppMediaContent.Type.SVG,
                    Base64.getEncoder().encodeToString(svg.getBytes(StandardCharsets.UTF_8)), ASSET_WIDTH, ASSET_HEIGHT)});
        });
    }

    public static void sendUserToTokenRequestor(Activity activity, String tokenRequestorId, String cardId,
                                                String cardLastFourDigits, String cardArtAssetId,
                                                Boolean showConfirmation, Boolean showError) throws MppException {
        require(activity, "activity").startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.fromParts("tokenrequestor", require(tokenRequestorId, "tokenRequestorId"), null))
                        .putExtra("tokenRequestorId", tokenRequestorId)
                        .putExtra("cardId", cardId)
                        .putExtra("cardLastFourDigits", cardLastFourDigits)
                        .putExtra("cardArtAssetId", cardArtAssetId)
                        .putExtra("showConfirmation", showConfirmation)
                        .putExtra("showError", showError));
    }

    /** Reads the token reference out of the JSON in the intent's EXTRA_TEXT; null when there is none. */
    public static String getTokenUniqueReference(Intent intent) {
        String json = intent.getStringExtra(Intent.EXTRA_TEXT);
        try {
            return json == null ? null : new JSONObject(json).optString("tokenUniqueReference", null);
        } catch (JSONException e) {
            return null;
        }
    }

    public static final class Configuration {
        private static final int VERSION_CODE = 10000;
        private static final String VERSION_NAME = "1.0.0-standin";
        private static final String BUILD_TYPE = "standin";

        private static Map<String, String> sdkProperties = new HashMap<>();
        private static String config;

        public static int versionCode() {
            return VERSION_CODE;
        }

        public static String versionName() {
            return VERSION_NAME;
        }

        public static String buildType() {
            return BUILD_TYPE;
        }

        public static void setSdkProperties(Map<String, String> properties) {
            sdkProperties = new HashMap<>(properties);
        }

        public static void loadConfig(String configString) throws MppException {
            config = require(configString, "config");
        }

        /** Null until a config is loaded. */
        public static String hash() {
            return config == null ? null : digest(config);
        }
    }

    public static final class GooglePay {
        public enum ActivationResult { FAILURE, DECLINED, CANCELED }

        private static final List<GooglePayDataChangedListener> dataChangedListeners = new ArrayList<>();
        private static final Wallet wallet = new Wallet(GOOGLE_PAY_PACKAGE, () -> {
            for (GooglePayDataChangedListener listener : new ArrayList<>(dataChangedListeners)) {
                listener.onDataChanged();
            }
        });

        public static void pushCard(MppCardDataParameters cardData, String provider, UserAddress userAddress,
                                    Activity activity, MppPushCardToGooglePayListener listener) throws MppException {
            answer(listener::onFailure, () -> {
                // Provider, address and activity are ignored and no Google Pay screen opens: the
                // token is added at once and reported as needing identity verification, while the
                // SDK hands the card to Google Pay's own push-provisioning flow.
                Token token = wallet.push(cardData);
                listener.onSuccess(token.id, token.lastFour, token.network);
            });
        }

        public static void checkWalletForCardToken(MppCardDataParameters cardData, GooglePayTokenListener listener) throws MppException {
            answer(listener::onFailure, () -> listener.onSuccess(wallet.findCard(cardData).googlePayTokenInfo()));
        }

        public static void checkWalletForToken(MppPaymentNetwork paymentNetwork, String tokenReferenceId,
                                               GooglePayTokenListener listener) throws MppException {
            answer(listener::onFailure, () -> listener.onSuccess(wallet.find(tokenReferenceId).googlePayTokenInfo()));
        }

        public static void checkWalletForCardSuffix(String lastDigits, GooglePayRegisteredTokensListener listener) throws MppException {
            listener.onSuccess(tokenInfos(wallet.withSuffix(lastDigits)));
        }

        public static void getRegisteredTokens(GooglePayRegisteredTokensListener listener) throws MppException {
            listener.onSuccess(tokenInfos(wallet.tokens));
        }

        public static void isTokenized(String lastDigits, String accountReferenceId, MppPaymentNetwork paymentNetwork,
                                       GooglePayIsTokenizedListener listener) throws MppException {
            boolean tokenized = false;
            for (Token token : wallet.withSuffix(lastDigits)) {
                tokenized |= token.network == paymentNetwork;
            }
            listener.onSuccess(tokenized);
        }

        public static void tokenize(GooglePayTokenInfo tokenInfo, String activationCode, Activity activity,
                                    GooglePayTokenizeListener listener) throws MppException {
            answer(listener::onFailure, () -> {
                // The activation code is ignored, so any code activates a token that is in the
                // wallet.
                wallet.activate(tokenInfo.getTokenId());
                listener.onSuccess();
            });
        }

        public static void getActivationCode(MppCardDataParameters cardData, String provider, String userAddress,
                                             Context context, MppActivationCodeListener listener) {
            answer(listener::onFailure, () -> listener.onSuccess(activationCode(cardData)));
        }

        public static void activate(Activity activity, String activationCode) throws MppException {
            approve(activity, activationCode);
        }

        public static void activate(String tokenId, MppPaymentNetwork paymentNetwork, MppActivateListener listener) {
            answer(listener::onFailure, () -> {
                wallet.activate(tokenId);
                listener.onSuccess();
            });
        }

        public static void activate(Activity activity) throws MppException {
            finish(activity, Activity.RESULT_OK, null);
        }

        public static void declineActivation(Activity activity, ActivationResult activationResult) throws MppException {
            decline(activity, activationResult.name());
        }

        public static void getTokenInfo(Intent intent, GooglePayTokenInfoListener listener) throws MppException {
            answer(listener::onFailure, () -> listener.onSuccess(wallet.find(getTokenUniqueReference(intent)).tokenInfo()));
        }

        /** Answers an intent that opens the wallet on that token. */
        public static void viewToken(String tokenId, MppPaymentNetwork paymentNetwork, GooglePayPendingIntentListener listener) throws MppException {
            answer(listener::onFailure, () -> {
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromParts("token", wallet.find(tokenId).id, null))
                        .setPackage(GOOGLE_PAY_PACKAGE);
                listener.onSuccess(PendingIntent.getActivity(context, 0, view, PendingIntent.FLAG_IMMUTABLE));
            });
        }

        public static void getTokens(MppCardDataParameters cardData, String provider, String userAddress, Context context,
                                     MppGetTokensListener listener) {
            answer(listener::onFailure, () -> listener.onSuccess(
                    require(cardData, "cardData").network(), cardData.lastFourDigits(), wallet.tokenIds(cardData)));
        }

        public static void getTokenizationData(MppCardDataParameters cardData, String provider, String userAddress,
                                               Context context, MppGetOemTokenizationDataListener listener) {
            answer(listener::onFailure, () -> listener.onSuccess(opaquePaymentCard(cardData, provider),
                    cardData.lastFourDigits(), cardData.network(), billingAddress(userAddress), wallet.tokenIds(cardData)));
        }

        public static void requestTokenDeleteDialog(Activity activity, GooglePayTokenInfo tokenInfo,
                                                    GooglePayTokenDeleteListener listener) throws MppException {
            answer(listener::onFailure, () -> {
                // The token is removed without asking the user, whereas the SDK shows Google Pay's
                // delete dialog first.
                wallet.remove(tokenInfo.getTokenId());
                listener.onSuccess();
            });
        }

        public static void requestTokenSelectDialog(Activity activity, GooglePayTokenInfo tokenInfo,
                                                    GooglePayTokenSelectListener listener) throws MppException {
            answer(listener::onFailure, () -> {
                // The default is switched without the user being asked, whereas the SDK shows
                // Google Pay's dialog first; all other tokens lose the default.
                wallet.select(tokenInfo.getTokenId());
                listener.onSuccess();
            });
        }

        public static boolean isDefaultPaymentApplication(Context context) throws MppException {
            return isDefault(context);
        }

        public static void setAsDefaultPaymentApplication(Activity activity, int requestCode) {
            setAsDefault(activity, requestCode);
        }

        public static void sendUserToGooglePay(Activity activity) {
            activity.startActivity(launch(activity, GOOGLE_PAY_PACKAGE));
        }

        public static boolean isWalletAvailable(Context context) throws MppException {
            return installed(context, GOOGLE_PAY_PACKAGE);
        }

        public static void registerDataChangedListener(GooglePayDataChangedListener listener) throws MppException {
            dataChangedListeners.add(listener);
        }

        public static void removeDataChangedListener(GooglePayDataChangedListener listener) throws MppException {
            dataChangedListeners.remove(listener);
        }

        /** Whether the result answers an activity that the stand-in started. */
        public static boolean handleOnActivityResult(int requestCode, int resultCode, Intent data, Activity activity) throws MppException {
            // The result code and data are ignored: any request code registered by setAsDefault
            // answers true, once only, because it is removed here.
            return requestCodes.remove(requestCode);
        }

        private static List<TokenInfo> tokenInfos(List<Token> tokens) {
            List<TokenInfo> tokenInfos = new ArrayList<>();
            for (Token token : tokens) {
                tokenInfos.add(token.tokenInfo());
            }
            return tokenInfos;
        }

        /** Read from the user address JSON, with the keys of Google's UserAddress; null when none is given. */
        private static MppBillingAddress billingAddress(String userAddress) throws MppException {
            if (userAddress == null || userAddress.isEmpty()) return null;
            try {
                JSONObject address = new JSONObject(userAddress);
                return new MppBillingAddress(address.optString("address1", null), address.optString("address2", null),
                        address.optString("locality", null), address.optString("administrativeArea", null),
                        address.optString("postalCode", null), address.optString("countryCode", null));
            } catch (JSONException e) {
                throw invalid("userAddress");
            }
        }
    }

    public static final class SamsungPay {
        public enum ActivationResult { FAILURE, APP_NOT_READY, DECLINED, CANCELED }

        private static final Wallet wallet = new Wallet(SAMSUNG_PAY_PACKAGE, () -> { });
        private static String serviceId;
        private static boolean activated;

        public static void setServiceId(String id) throws MppException {
            serviceId = require(id, "serviceId");
        }

        public static void getStatus(SamsungPayStatusListener listener) throws MppException {
            listener.onSuccess(!installed(context, SAMSUNG_PAY_PACKAGE) ? SamsungPayStatus.NOT_SUPPORTED
                    : serviceId != null && activated ? SamsungPayStatus.READY : SamsungPayStatus.NOT_READY);
        }

        /** Opens Samsung Pay, where the user activates it. */
        public static void activatePay() throws MppException {
            context.startActivity(launch(context, SAMSUNG_PAY_PACKAGE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // The status becomes READY as soon as Samsung Pay is opened, without waiting for the
            // user to finish activating it there as the real wallet needs.
            activated = true;
        }

        /** Opens Samsung Pay's page in the store. */
        public static void update() throws MppException {
            context.startActivity(store(SAMSUNG_PAY_PACKAGE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        public static void pushCard(MppCardDataParameters cardData, Activity activity, MppPushCardToSamsungPayListener listener) throws MppException {
            answer(listener::onFailure, () -> {
                // The activity is ignored and Samsung Pay's own add-card screen never opens; the
                // token is stored in memory and answered straight away.
                Token token = wallet.push(cardData);
                listener.onSuccess(token.id, token.lastFour, token.network);
            });
        }

        public static void getActivationCode(MppCardDataParameters cardData, String walletAccountId, String deviceId,
                                             Context context, MppActivationCodeListener listener) {
            answer(listener::onFailure, () -> listener.onSuccess(activationCode(cardData)));
        }

        public static void verifyCardIdv(String cardId, String verificationMethodId, Bundle activationData, MppListener listener) throws MppException {
            answer(listener::onFailure, () -> {
                require(verificationMethodId, "verificationMethodId");
                // The activation data, such as an OTP, is never checked: any verification method
                // activates a known card.
                wallet.activate(cardId);
                listener.onSuccess();
            });
        }

        public static void activate(Activity activity, String activationCode) throws MppException {
            approve(activity, activationCode);
        }

        public static void activate(String tokenUniqueReference, MppPaymentNetwork paymentNetwork, MppActivateListener listener) {
            answer(listener::onFailure, () -> {
                wallet.activate(tokenUniqueReference);
                listener.onSuccess();
            });
        }

        public static void activate(Activity activity) throws MppException {
            finish(activity, Activity.RESULT_OK, null);
        }

        public static void declineActivation(Activity activity, ActivationResult activationResult) throws MppException {
            decline(activity, activationResult.name());
        }

        public static void getCard(Intent intent, SamsungPayCardListener listener) throws MppException {
            answer(listener::onFailure, () -> listener.onSuccess(wallet.find(getTokenUniqueReference(intent)).card()));
        }

        public static void checkWalletForToken(String tokenUniqueReference, SamsungPayTokenListener listener) throws MppException {
            answer(listener::onFailure, () -> listener.onSuccess(wallet.find(tokenUniqueReference).samsungPayTokenInfo()));
        }

        public static void checkWalletForCardToken(MppCardDataParameters cardData, SamsungPayTokenListener listener) throws MppException {
            answer(listener::onFailure, () -> listener.onSuccess(wallet.findCard(cardData).samsungPayTokenInfo()));
        }

        public static void getRegisteredTokens(SamsungPayRegisteredTokensListener listener) throws MppException {
            List<Card> cards = new ArrayList<>();
            for (Token token : wallet.tokens) {
                cards.add(token.card());
            }
            listener.onSuccess(cards);
        }

        public static void checkWalletForCardSuffix(String cardSuffix, SamsungPayTokenInfoListListener listener) throws MppException {
            List<SamsungPayTokenInfo> tokenInfos = new ArrayList<>();
            for (Token token : wallet.withSuffix(cardSuffix)) {
                tokenInfos.add(token.samsungPayTokenInfo());
            }
            listener.onSuccess(tokenInfos);
        }

        /** The device id is the device's own; the wallet's account ids aren't known here. */
        public static void getWalletInfo(SamsungPayWalletInfoListener listener) throws MppException {
            listener.onSuccess(new SamsungPayWalletInfo(null,
                    Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), null));
        }

        public static boolean isDefaultPaymentApplication(Context context) throws MppException {
            return isDefault(context);
        }

        public static void setAsDefaultPaymentApplication(Activity activity, int requestCode) {
            setAsDefault(activity, requestCode);
        }

        public static void getTokens(MppCardDataParameters cardData, String walletAccountId, String deviceId, Context context,
                                     MppGetTokensListener listener) {
            answer(listener::onFailure, () -> listener.onSuccess(
                    require(cardData, "cardData").network(), cardData.lastFourDigits(), wallet.tokenIds(cardData)));
        }

        public static void getTokenizationData(MppCardDataParameters cardData, String walletAccountId, String deviceId,
                                               Context context, MppGetOemTokenizationDataListener listener) {
            answer(listener::onFailure, () -> listener.onSuccess(opaquePaymentCard(cardData, walletAccountId),
                    cardData.lastFourDigits(), cardData.network(), null, wallet.tokenIds(cardData)));
        }

        public static boolean isWalletAvailable(Context context) throws MppException {
            return installed(context, SAMSUNG_PAY_PACKAGE);
        }

        public static void sendUserToSamsungPay(Activity activity) {
            activity.startActivity(launch(activity, SAMSUNG_PAY_PACKAGE));
        }
    }

    /** IssuerPay apps are the activities that answer the IssuerPay intent action. */
    public static final class IssuerPay {
        private static final Map<String, List<IssuerPayTokenInfo>> pushed = new HashMap<>();

        public static boolean isPushAvailable() throws MppException {
            return getPushAppsCount() > 0;
        }

        public static List<ResolveInfo> getPushApps() throws MppException {
            return context.getPackageManager().queryIntentActivities(new Intent(ISSUER_PAY_ACTION), 0);
        }

        public static int getPushAppsCount() throws MppException {
            return getPushApps().size();
        }

        public static void pushCard(Activity activity, String applicationId, String cardId, String cardSecret) throws MppException {
            push(activity, applicationId, MppCardDataParameters.withCardSecret(require(cardId, "cardId"), require(cardSecret, "cardSecret")));
        }

        public static void pushCard(Activity activity, String applicationId, String encryptedCardData, String publicKeyFingerprint,
                                    String encryptedKey, String initialVector) throws MppException {
            push(activity, applicationId, MppCardDataParameters.withEncryptedPan(require(encryptedCardData, "encryptedCardData"),
                    require(publicKeyFingerprint, "publicKeyFingerprint"), require(encryptedKey, "encryptedKey"),
                    require(initialVector, "initialVector")));
        }

        public static List<IssuerPayTokenInfo> getRegisteredTokens(String applicationId) throws MppException {
            return new ArrayList<>(pushedTo(applicationId));
        }

        /** Starts the app with the card data, and records the card as pushed to it. */
        private static void push(Activity activity, String applicationId, MppCardDataParameters card) throws MppException {
            List<IssuerPayTokenInfo> cards = pushedTo(applicationId);
            require(activity, "activity").startActivity(new Intent(ISSUER_PAY_ACTION).setPackage(applicationId)
                    .putExtra("cardId", card.getCardId())
                    .putExtra("cardSecret", card.getCardSecret())
                    .putExtra("encryptedCardData", card.getEncryptedCardData())
                    .putExtra("publicKeyFingerprint", card.getPublicKeyFingerprint())
                    .putExtra("encryptedKey", card.getEncryptedKey())
                    .putExtra("initialVector", card.getInitialVector()));
            cards.add(new IssuerPayTokenInfo(card.reference(), MppTokenState.PENDING, null, card.lastFourDigits(), null));
        }

        private static List<IssuerPayTokenInfo> pushedTo(String applicationId) throws MppException {
            for (ResolveInfo app : getPushApps()) {
                if (app.activityInfo.packageName.equals(applicationId)) {
                    return pushed.computeIfAbsent(applicationId, id -> new ArrayList<>());
                }
            }
            throw notFound("IssuerPay app " + applicationId);
        }
    }

    /** A wallet's token for one card. */
    private static final class Token {
        final String id;
        final String cardReference;
        final String lastFour;
        final String tokenLastFour;
        final MppPaymentNetwork network;
        boolean active;
        boolean selectedAsDefault;

        Token(String walletPackage, MppCardDataParameters card) {
            cardReference = card.reference();
            lastFour = card.lastFourDigits();
            network = card.network();
            id = digest(walletPackage + ":" + cardReference).substring(0, 32);
            tokenLastFour = String.format(Locale.ROOT, "%04d", Math.floorMod(id.hashCode(), 10000));
        }

        GooglePayTokenState googlePayTokenState() {
            return active ? GooglePayTokenState.TOKEN_STATE_ACTIVE : GooglePayTokenState.TOKEN_STATE_NEEDS_IDENTITY_VERIFICATION;
        }

        GooglePayTokenInfo googlePayTokenInfo() {
            return new GooglePayTokenInfo(id, googlePayTokenState(), network, selectedAsDefault);
        }

        TokenInfo tokenInfo() {
            return new TokenInfo(network.code, googlePayTokenState().code, tokenLastFour, lastFour, null, id, null, selectedAsDefault);
        }

        SamsungPayTokenInfo samsungPayTokenInfo() {
            return new SamsungPayTokenInfo(id, active ? MppTokenState.ACTIVE : MppTokenState.PENDING, network, selectedAsDefault);
        }

        Card card() {
            Bundle cardInfo = new Bundle();
            cardInfo.putString("last4Fpan", lastFour);
            cardInfo.putString("last4Dpan", tokenLastFour);
            cardInfo.putString("cardType", "PAYMENT");
            return new Card(id, Card.Brand.valueOf(network.name()), samsungPayTokenInfo().getTokenState().name(), cardInfo);
        }
    }

    /** A wallet app's tokens, kept in memory; {@code changed} runs after every change. */
    private static final class Wallet {
        final String packageName;
        final Runnable changed;
        final List<Token> tokens = new ArrayList<>();

        Wallet(String packageName, Runnable changed) {
            this.packageName = packageName;
            this.changed = changed;
        }

        /** A card already in the wallet answers its token. */
        Token push(MppCardDataParameters card) throws MppException {
            require(card, "cardData");
            for (Token token : tokens) {
                if (token.cardReference.equals(card.reference())) return token;
            }
            Token token = new Token(packageName, card);
            tokens.add(token);
            changed.run();
            return token;
        }

        Token find(String tokenId) throws MppException {
            require(tokenId, "tokenId");
            for (Token token : tokens) {
                if (token.id.equals(tokenId)) return token;
            }
            throw notFound("token " + tokenId);
        }

        Token findCard(MppCardDataParameters card) throws MppException {
            require(card, "cardData");
            for (Token token : tokens) {
                if (token.cardReference.equals(card.reference())) return token;
            }
            throw notFound("a token for card " + card.lastFourDigits());
        }

        List<Token> withSuffix(String lastDigits) {
            List<Token> found = new ArrayList<>();
            for (Token token : tokens) {
                if (token.lastFour.equals(lastDigits)) found.add(token);
            }
            return found;
        }

        List<String> tokenIds(MppCardDataParameters card) {
            List<String> ids = new ArrayList<>();
            for (Token token : tokens) {
                if (token.cardReference.equals(card.reference())) ids.add(token.id);
            }
            return ids;
        }

        void activate(String tokenId) throws MppException {
            find(tokenId).active = true;
            changed.run();
        }

        void remove(String tokenId) throws MppException {
            tokens.remove(find(tokenId));
            changed.run();
        }

        void select(String tokenId) throws MppException {
            Token selected = find(tokenId);
            for (Token token : tokens) {
                token.selectedAsDefault = token == selected;
            }
            changed.run();
        }
    }

    private interface Call {
        void run() throws MppException;
    }

    /** Runs the call, and gives its failure to the listener. */
    private static void answer(Consumer<MppError> onFailure, Call call) {
        try {
            call.run();
        } catch (MppException e) {
            onFailure.accept(e.getMppError());
        }
    }

    private static MppTokenRequestor tokenRequestor(String name, List<String> accountRanges) {
        String id = digest(name).substring(0, 12).toUpperCase(Locale.ROOT);
        return new MppTokenRequestor(id, name, name, "asset-" + id, "WALLET", "wallet-" + id, accountRanges,
                MppAvailablePushMethod.Type.values(), true);
    }

    private static String activationCode(MppCardDataParameters card) throws MppException {
        return digest("activation:" + require(card, "cardData").reference()).substring(0, 8).toUpperCase(Locale.ROOT);
    }

    private static String opaquePaymentCard(MppCardDataParameters card, String provider) throws MppException {
        return digest(provider + ":" + require(card, "cardData").reference());
    }

    // App-to-app activation answers the activity that the wallet started.

    private static void approve(Activity activity, String activationCode) throws MppException {
        finish(activity, Activity.RESULT_OK, new Intent().putExtra("activationCode", require(activationCode, "activationCode")));
    }

    private static void decline(Activity activity, String activationResult) throws MppException {
        finish(activity, Activity.RESULT_CANCELED, new Intent().putExtra("activationResult", activationResult));
    }

    private static void finish(Activity activity, int resultCode, Intent data) throws MppException {
        require(activity, "activity").setResult(resultCode, data);
        activity.finish();
    }

    // The device.

    private static boolean installed(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The app's launcher, or its page in the store when it isn't installed. */
    private static Intent launch(Context context, String packageName) {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(packageName);
        return launcher != null ? launcher : store(packageName);
    }

    private static Intent store(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }

    private static boolean isDefault(Context context) {
        String component = Settings.Secure.getString(context.getContentResolver(), NFC_PAYMENT_DEFAULT);
        return component != null && component.startsWith(context.getPackageName() + "/");
    }

    private static void setAsDefault(Activity activity, int requestCode) {
        requestCodes.add(requestCode);
        activity.startActivityForResult(new Intent(CardEmulation.ACTION_CHANGE_DEFAULT)
                .putExtra(CardEmulation.EXTRA_CATEGORY, CardEmulation.CATEGORY_PAYMENT), requestCode);
    }

    // Input and errors.

    /** Fails on a null value or an empty string. */
    private static <T> T require(T value, String what) throws MppException {
        if (value == null || "".equals(value)) throw invalid(what);
        return value;
    }

    private static MppException invalid(String what) {
        return new MppException(error(1, "INVALID_INPUT", what + " is missing or invalid"));
    }

    private static MppException notFound(String what) {
        return new MppException(error(2, "NOT_FOUND", what + " is not found"));
    }

    private static MppError error(int code, String name, String message) {
        return new MppError(code, name, message, UUID.randomUUID().toString(), 0, 0);
    }

    private static String digest(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
