package res

import com.fenrivel.base.R

// The app's resource ids under the names its code uses, each an id of the generated R.

object LayoutRes {
    const val initial_layout = R.layout.initial_layout
    const val ui_layout = R.layout.ui_layout
    const val debugview_layout = R.layout.debugview_layout
    const val userfeedback_layout = R.layout.userfeedback_layout
    const val itemLog = R.layout.item_log
}

object IdResources {
    const val splashBackgroundId = R.id.splashBackgroundId
    const val lottieAnimationId = R.id.lottieAnimationId
    const val lottieAnimationView = R.id.lottieAnimationView
    const val lottieBackground = R.id.lottieBackground
    const val gameContainer = R.id.gameContainer
    const val gameWebView = R.id.gameWebView
    const val debugview_appbar = R.id.debugview_appbar
    const val tvLog = R.id.tvLog
    const val searchItem = R.id.searchItem
    const val navigateItem = R.id.navigateItem
    const val shareItem = R.id.shareItem
    const val navigateAction = R.id.navigateAction
    const val actionEditField = R.id.actionEditField
}

object StringResources {
    const val AFFILIATE_ID = R.string.AFFILIATE_ID
    const val LOAD_URL = R.string.LOAD_URL
    const val API_URL = R.string.API_URL
    const val ENV_API_URL = R.string.ENV_API_URL
    const val SOCKET_URL = R.string.SOCKET_URL
    const val default_share_url = R.string.default_share_url
    const val screenOrientation = R.string.screenOrientation
    const val noInternetMessage = R.string.noInternetMessage
    const val noInternetDetails = R.string.noInternetDetails
    const val retry = R.string.retry
    const val updateMessage = R.string.updateMessage
    const val update = R.string.update
    const val cancel = R.string.cancel
    const val updateErrorTitle = R.string.updateErrorTitle
    const val updateErrorMessage = R.string.updateErrorMessage
}

object IntResources {
    const val PORT = R.integer.PORT
    const val companyLogoDelay = R.integer.companyLogoDelay
    const val lottieMinFrame = R.integer.lottieMinFrame
    const val lottieMaxFrame = R.integer.lottieMaxFrame
    const val remote_config_timeout = R.integer.remote_config_timeout
}

object BoolIds {
    const val checkUpdate = R.bool.checkUpdate
    const val check_for_updates = R.bool.check_for_updates
}

object DrawableIds {
    const val splashBackground = R.drawable.splash_background
    const val companyLogo = R.drawable.company_logo
}

object AnimResources {
    const val enter_animation = R.anim.enter_animation
    const val exit_animation = R.anim.exit_animation
}

object ColorResources {
    const val navigation_icon_tint = R.color.navigation_icon_tint
}

object MenuResources {
    const val debugLogMenu = R.menu.debug_log_menu
}
