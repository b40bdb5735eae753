/*
 * Callback holding one adapter: either of its two callback methods installs that adapter on the
 * enclosing native ad, runs n() then o(), and reports success to any registered listener.
 */
package com.facebook.ads;

import com.facebook.ads.internal.adapters.v;
import com.facebook.ads.internal.c.a_2;

class NativeAd$1$1 implements a_2 {
   final NativeAd$1 this$1;
   final v val$a;

   NativeAd$1$1(NativeAd$1 outer, v adapter) {
      this.this$1 = outer;
      this.val$a = adapter;
   }

   // Stores the loaded adapter on the ad, refreshes it and notifies the listener.
   private void c() {
      this.this$1.this$0.a = this.val$a;
      this.this$1.this$0.n();
      this.this$1.this$0.o();
      if(this.this$1.this$0.i_3 != null) {
         this.this$1.this$0.i_3.onAdLoaded(this.this$1.this$0);
      }

   }

   @Override
   public void a() {
      this.c();
   }

   @Override
   public void b() {
      // Identical to a(), so whichever callback fires completes the same load.
      this.c();
   }
}
