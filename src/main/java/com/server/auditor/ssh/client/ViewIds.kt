package com.server.auditor.ssh.client

/**
 * View ids that the screens look up, one constant per id, each equal to its R.id value.
 */
object ViewIds {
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
