package com.server.auditor.ssh.client

/**
 * View ids that the screens look up, one constant per id, each equal to its R.id value.
 */
object ViewIds {
    const val login_scroll_view = R.id.login_scroll_view
    const val content_frame = R.id.content_frame
    const val editTextLogin = R.id.editTextLogin
    const val editTextPassword = R.id.editTextPassword
    const val login_button = R.id.login_button
    const val google_sign_in_button = R.id.google_sign_in_button
    const val buttonForgotPassword = R.id.buttonForgotPassword
    const val login_title = R.id.login_title
    const val buttonNumPin0 = R.id.buttonNumPin0
    const val buttonNumPin1 = R.id.buttonNumPin1
    const val buttonNumPin2 = R.id.buttonNumPin2
    const val buttonNumPin3 = R.id.buttonNumPin3
    const val buttonNumPin4 = R.id.buttonNumPin4
    const val buttonNumPin5 = R.id.buttonNumPin5
    const val buttonNumPin6 = R.id.buttonNumPin6
    const val buttonNumPin7 = R.id.buttonNumPin7
    const val buttonNumPin8 = R.id.buttonNumPin8
    const val buttonNumPin9 = R.id.buttonNumPin9
    const val buttonBackSpace = R.id.buttonBackSpace
    const val imageDot1 = R.id.imageDot1
    const val imageDot2 = R.id.imageDot2
    const val imageDot3 = R.id.imageDot3
    const val imageDot4 = R.id.imageDot4
    const val imageDot5 = R.id.imageDot5
    const val imageDot6 = R.id.imageDot6
    const val dotUnderline1 = R.id.dotUnderline1
    const val dotUnderline2 = R.id.dotUnderline2
    const val dotUnderline3 = R.id.dotUnderline3
    const val dotUnderline4 = R.id.dotUnderline4
    const val dotUnderline5 = R.id.dotUnderline5
    const val dotUnderline6 = R.id.dotUnderline6
    const val textInPinScreen = R.id.textInPinScreen
    const val numpad_view_group = R.id.numpad_view_group
    const val error_text = R.id.error_text
    const val unlock_with_master_password = R.id.unlock_with_master_password
    const val password_edit_field = R.id.password_edit_field
    const val progress_request = R.id.progress_request
    const val request_status = R.id.request_status
    const val unlock_button = R.id.unlock_button
    const val add_another_member_button = R.id.add_another_member_button
    const val back_button = R.id.back_button
    const val basic_plan_button = R.id.basic_plan_button
    const val basic_plan_group = R.id.basic_plan_group
    const val basic_plan_warning = R.id.basic_plan_warning
    const val bill_monthly_footer = R.id.bill_monthly_footer
    const val bill_yearly_footer = R.id.bill_yearly_footer
    const val bottom_sheet_background = R.id.bottom_sheet_background
    const val bottom_sheet_container = R.id.bottom_sheet_container
    const val bottom_sheet_container_shadow = R.id.bottom_sheet_container_shadow
    const val create_button = R.id.create_button
    const val entered_members_emails = R.id.entered_members_emails
    const val header_background_view = R.id.header_background_view
    const val header_title = R.id.header_title
    const val monthly_subscription = R.id.monthly_subscription
    const val new_team_member_field = R.id.new_team_member_field
    const val new_team_member_input_layout = R.id.new_team_member_input_layout
    const val premium_plan_group = R.id.premium_plan_group
    const val premium_plan_warning = R.id.premium_plan_warning
    const val restore_subscription_button = R.id.restore_subscription_button
    const val tab_strip = R.id.tab_strip
    const val team_name_edit_field = R.id.team_name_edit_field
    const val team_name_input_layout = R.id.team_name_input_layout
    const val team_plan_button = R.id.team_plan_button
    const val team_plan_group = R.id.team_plan_group
    const val view_pager = R.id.view_pager
    const val yearly_subscription = R.id.yearly_subscription
    const val loading_layout = R.id.loading_layout
    const val network_error_layout = R.id.network_error_layout
    const val product_board_web_view = R.id.product_board_web_view
    const val progress_wheel = R.id.progress_wheel
}
