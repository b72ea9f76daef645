/*
 * Plain stand-in for the ByteDance ad SDK's ad request, written from its caller in this project
 * (ByteDancePlatform): holds the values set through its builder.
 */
package com.bytedance.sdk.openadsdk;

/**
 * Holds its builder's values in public fields; build returns the one slot the builder fills, so a
 * setter called after build changes that slot too.
 */
public final class AdSlot {

    public String codeId;

    public int orientation;

    public boolean supportDeepLink;

    public int adCount;

    public float expressViewWidth;

    public float expressViewHeight;

    public int imageWidth;

    public int imageHeight;

    public static final class Builder {

        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            slot.supportDeepLink = supportDeepLink;
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressViewWidth = width;
            slot.expressViewHeight = height;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.imageWidth = width;
            slot.imageHeight = height;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
