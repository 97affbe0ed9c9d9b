package unnamed;

class OwnerRunnable implements Runnable {
  final TaskHost owner;

  OwnerRunnable(TaskHost owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    // Reads the owner's subscribers and userList when run, not when constructed.
    owner.addSubscribersToUserList(owner.subscribers, owner.userList);
  }
}
