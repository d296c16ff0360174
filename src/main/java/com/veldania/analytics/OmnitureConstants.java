/*
 * Holds fixed String labels that are passed to the analytics tracking calls: screen names, and
 * event or action names. Fields declared in an interface are implicitly public static final, so
 * each one is a compile-time constant. Callers can reference it as OmnitureConstants.X or inherit
 * it by implementing the interface. Most screen names are colon-separated paths that start at
 * Home, while action names are short sentences. The exact text, including case and spacing, is the
 * value callers get.
 */
package com.veldania.analytics;

public interface OmnitureConstants {
	

		public String Category= "Category";
		public String Home="Home";
		/**
		 * A colon-separated path gives the screen's place under Home; this one reads Home, then My
		 * Account, then Wishlist.
		 */
		public String FavouritesList = "Home:My Account:Wishlist";
		public String ProductList = "Product List";
		/**
		 * The value ends with a space that is part of the constant, so any equality check against
		 * this text must include it; cartViews, CheckoutCompleted and GFValue end the same way.
		 */
		public String RecentlyViewedList = "Home:Recently Viewed ";
		public String ShoppingCart = "Home:Cart Contents";
		public String Offers = "Home:VeldaNia Offers";


		public String LoginPage = "Login Page";
		public String ReviewPage = "Review Page";
		public String Deeplinkinglanding = "Deep Linking Landing";
		public String PuchNotificationLanding = "Push Notification Landing";
		public String locationOnAppLaunch="Track location on app launch";
		public String TrackOrder = "Home:Track Order";
		public String MenuItems="Home Page Menu Items";

		public String ForgotPassword= "Home:Forget Password";
		public String RegisterationPage= "Registeration Page";
		public String ChangePassword= "My Account:My Profile:Change Password";
		public String ChangePasswordPage = "Change Password Page";
		public String UpdatePhoneNoPage = "Update Phone No. Page";
		public String VerifyOTP= "Verify OTP";

		public String ProductDetails = "Product Detail";
		/**
		 * Unlike the colon paths, these three section keys use dots and a lower-case home prefix.
		 */
		public String TopSection= "home.hero_banner";
		public String MiddleSection= "home.middle_section";
		public String BottomSection= "home.bottom_section";
		public String MyProfile= "Home:My Profile";
		public String MyClueBucks= "Home:My Clue Bucks";
		public String MyAddressBook= "Home:My Address Book";

		public String SimilarProducts = "Similar Products";
		public String TopBannerTapped= "Top Banner tapped";
		public String DrawerOpened = "Drawer tapped";
		public String SearchPerformed = "Search performed";
		public String shopbycategory="Home:Shop By Category";
		public String cartViews="Cart Views ";

		public String OrderList="Home:Order List";
		public String OrderDetails="Home:Order Detail";

		public String DEALSFILTERLIST="Deals filter category list";

		public String UserSignup = "Home:My Account:SignUp";
		public String UserLogin = "Home:User Login Page";

		public String EditProfile = "Home:Edit Profile";

		/**
		 * The five checkout step labels are identical up to their last character, the digit 1 to
		 * 5, which follows a space.
		 */
		public String CheckoutStep1= "Home:CheckoutStep 1";
		
		public String CheckoutStep2= "Home:CheckoutStep 2";

		public String CheckoutStep3= "Home:CheckoutStep 3";

		public String CheckoutStep4= "Home:CheckoutStep 4";

		public String CheckoutStep5= "Home:CheckoutStep 5";

		public String PaymentMethod = "Payment Method";
		public String PaymentStarted= "Payment started";
		public String PaymentCompleted= "Payment completed";
		public String AddAddress= "Home:Add Address";
		public String OrderConfirmation= "Home:Your order has been received";
		public String WebPayU="Home:PayU";
		public String UserLogsIn = "User logs in";
		public String UserLogsOut= "User logs out";
		public String InternalUrl= "Internal Url";
		public String registrationStarts= "Registration Starts";
		public String registrationCOmpletes= "Registration Completes";
		public String SuccessfulLogins= "Successful Logins";

		public String MarketingChannel="Marketing Channel";

		//products related events
		public String ProductDetailShareTapped="Product detail share tapped";
		public String ProductDetailImageTapped="Product detail image tapped";
		public String ProductDetailReviewsTapped="Product detail reviews tapped";
		public String ProductDetailDescriptionTapped="Product detail description tapped";
		public String ProductDetailFeaturesTapped="Product detail features tapped";
		public String BuyNowPressed="Buy now tapped";
		public String addToCartPressed="Add to cart tapped";

		//offers related events
		public String OffersTopBannerTapped="Offers Top Banner tapped";
		public String OffersBottomBannerTapped="Offers Bottom Banner tapped";

		//chat button clicked
		public String ChatButtonClicked="Chat Button Clicked";


		// Factory outlet events
		public String factoryOutlet="Home:Factory Outlet";
		
		//cart actions
		public String CartContinueShoppingTapped="Cart continue shopping tapped";
		/**
		 * Cart actions are plain sentences rather than Home paths, so they name what the user
		 * tapped or changed instead of a screen.
		 */
		public String CartPlaceOrderTapped="Cart place order tapped";
		public String CartProductAdded="Cart product added";
		public String CartProductRemoved="Cart product removed";

		//checkout actions
		public String CheckoutStarted="Checkout started";
		public String CheckoutCompleted="Checkout completed ";

		public String NEIGHBOURHOODSTARTED= "Neighbourhood Started";

		public String CouponAppiled="Coupon applied";
		public String GiftCertificateApplied = "Gift certificate applied";
		public String ClueBucksApplied="Clue bucks applied";

		/**
		 * This one and ClueBucksValue label amounts, not screens or actions.
		 */
		public String GFValue= "Gift Certificate Discount Amount ";

		public String ClueBucksValue="ClueBucks Value";

	
}
